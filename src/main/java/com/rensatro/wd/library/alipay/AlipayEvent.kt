/*
 * Carries the outcome of a payment as a single success flag.
 */
package com.rensatro.wd.library.alipay

data class AlipayEvent(val success: Boolean)
