/*
 * Checks PriceFormatter's two-decimal output and ValidateUtil's phone and email checks.
 */
package com.qihoo.frame.utils

import com.qihoo.frame.utils.util.PriceFormatter
import com.qihoo.frame.utils.util.ValidateUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FormatAndValidateTest {
    @Test
    fun pricesGetTwoDecimalsAndTextThatIsNoNumberStays() {
        assertEquals("1.50", PriceFormatter.formatString("1.5"))
        // The third decimal is rounded off, here giving -12.35.
        assertEquals("-12.35", PriceFormatter.formatString("-12.345"))
        // Null gives 0.00, while text that is not a number comes back unchanged.
        assertEquals("0.00", PriceFormatter.formatString(null))
        assertEquals("面议", PriceFormatter.formatString("面议"))
        assertEquals("3.00", PriceFormatter.formatDouble(3.0))
    }

    @Test
    fun aPriceOfOneDigitGetsTwoDecimals() {
        assertEquals("5.00", PriceFormatter.formatString("5"))
    }

    @Test
    fun mobileNumbersAndEmailAddresses() {
        // Eleven digits beginning 13 pass; a 12 prefix or only ten digits fail.
        assertTrue(ValidateUtil.isMobilePhone("13812345678"))
        assertFalse(ValidateUtil.isMobilePhone("12812345678"))
        assertFalse(ValidateUtil.isMobilePhone("1381234567"))
        assertTrue(ValidateUtil.isEmail("user.name@mail.store.example"))
        assertFalse(ValidateUtil.isEmail("user@"))
        assertFalse(ValidateUtil.isEmail(""))
    }
}
