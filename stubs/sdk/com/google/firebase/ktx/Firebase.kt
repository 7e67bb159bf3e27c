// Stand-in for Firebase's ktx entry point (not served here).
package com.google.firebase.ktx

object Firebase
