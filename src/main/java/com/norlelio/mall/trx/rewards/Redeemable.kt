package com.norlelio.mall.trx.rewards

import com.norlelio.mall.trx.manager_crm.Catalogue

/**
 * What the catalogue reward screen hands to service selection when its store has no mall
 * location: the catalogue item being collected.
 */
typealias Redeemable = Catalogue
