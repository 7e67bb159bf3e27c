/*
 * Declares the CRMLogin class, which has no members or body.
 */
package com.norlelio.mall.trx.manager_crm

class CRMLogin
