/*
 * Checks how IdInfo reads the comma-separated roles string: which app names it reports, which
 * roles it reports for each app and for membership checks, and that the account it returns cannot
 * be used to change its roles.
 */
package com.lenovo.leapid.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

class IdInfoTest {

	@Test
	void parsesAppsAndRoles() {
		Leapid leapid = new Leapid();
		leapid.setRoles("crm.admin,crm.audit,report");
		IdInfo idInfo = new IdInfo(leapid);
		// "report" has no dot, so it names no app; "crm" comes from the dotted roles, and "leapid"
		// is expected as well.
		assertEquals(new HashSet<>(Arrays.asList("crm", "leapid")), idInfo.apps());
		assertEquals(new HashSet<>(Arrays.asList("crm.admin", "crm.audit")), idInfo.roles("crm"));
		assertTrue(idInfo.roles("erp").isEmpty());
		assertTrue(idInfo.belongTo("crm"));
		assertFalse(idInfo.belongTo("report"));
		assertTrue(idInfo.hasRole("report"));
		assertFalse(idInfo.hasRole("admin"));

		// leapid() is expected to hand back a copy, so editing the returned object leaves what the
		// next call returns unchanged.
		idInfo.leapid().setRoles("other.admin");
		assertEquals("crm.admin,crm.audit,report", idInfo.leapid().getRoles());
	}

	@Test
	void noRolesGiveNoApps() {
		assertTrue(new IdInfo(new Leapid()).apps().isEmpty());
	}
}
