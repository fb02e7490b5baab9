/*
 * Checks AccountChecker.checkPassword on boundary cases. Eight allowed characters pass. Seven
 * characters, a space, a symbol outside @#~&!$, non-ASCII letters, an empty string and null all
 * fail.
 */
package com.obrevan.leadergene.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The new-password rule that ChangePwdActivity enforces: eight or more letters, digits or @#~&!$.
 */
public class AccountCheckerTest {

	@Test
	public void passwordRuleAsChangePwdActivityChecksIt() {
		assertTrue(AccountChecker.checkPassword("Abc12345"));
		assertTrue(AccountChecker.checkPassword("a@#~&!$1"));
		assertFalse(AccountChecker.checkPassword("Abc1234")); // seven characters
		assertFalse(AccountChecker.checkPassword("Abc 12345"));
		assertFalse(AccountChecker.checkPassword("Abc12345%"));
		// Eight characters long yet refused, so only ASCII letters count as letters.
		assertFalse(AccountChecker.checkPassword("密码密码密码密码"));
		assertFalse(AccountChecker.checkPassword(""));
		assertFalse(AccountChecker.checkPassword(null));
	}
}
