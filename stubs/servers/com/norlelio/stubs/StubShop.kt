// Stand-in support (not the app's code): a shop of the mall-data stand-in, handed to the CRM and CMS stand-ins
// so that their stores and recommendations name the same POI ids as the mall data.
package com.norlelio.stubs

data class StubShop(val id: String, val name: String, val categoryIds: List<String>)
