/*
 * Tests LeapidService and LeapidDao against a live database table. Before each test the table is
 * emptied and fresh DAO and service objects are built. The tests cover creating accounts, signing
 * in, changing and resetting passwords, searching, counting, paging, updating chosen fields and
 * deleting. Each test builds its accounts through the service, so the stored passwords are encoded
 * the same way as in real use.
 */
package com.lenovo.leapid.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lenovo.leapid.common.exception.LeapidException;
import com.lenovo.leapid.common.qlmaker.BoolExpr;
import com.lenovo.leapid.common.utility.PasswordEncoder;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.dbutils.QueryRunner;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mariadb.jdbc.MariaDbDataSource;

/**
 * Runs against the MariaDB that scripts/mariadb.sh starts.
 */
class LeapidServiceTest {

	private LeapidDao leapidDao;
	private LeapidService leapidService;

	@BeforeEach
	void emptyTable() throws Exception {
		MariaDbDataSource dataSource = new MariaDbDataSource("jdbc:mariadb://localhost:3306/leapid");
		dataSource.setUser("leapid");
		dataSource.setPassword("leapid");
		// Clearing every row before each test keeps usernames free for reuse and makes counts
		// start at zero.
		new QueryRunner(dataSource).update("DELETE FROM leapid");
		leapidDao = new LeapidDao(dataSource);
		leapidService = new LeapidService(leapidDao);
	}

	private Leapid create(String username, String password, String roles) throws LeapidException {
		Leapid leapid = new Leapid();
		leapid.setUsername(username);
		leapid.setPassword(password);
		leapid.setRoles(roles);
		return leapidService.createLeapid(leapid);
	}

	private void setState(String username, int state) throws Exception {
		Leapid leapid = leapidDao.get(username);
		leapid.setState(state);
		// Naming only "state" writes that one column, so nothing else on the row changes.
		leapidDao.update(leapid, "state");
	}

	private List<String> usernames(List<Leapid> leapids) {
		return leapids.stream().map(Leapid::getUsername).collect(Collectors.toList());
	}

	@Test
	void createLeapid() throws Exception {
		create("alice", "secret", null);
		create("bob", "secret", null);
		Leapid stored = leapidDao.get("alice");
		// The hashing value is read back from the stored row, because the stored password can only
		// be reproduced with that value.
		assertEquals(new PasswordEncoder().encode("secret", stored.getHashing()), stored.getPassword());
		assertTrue(stored.getHashing().startsWith("sha:"));
		// Both accounts use the same plain password, so different stored results show that each
		// account gets its own hashing value.
		assertNotEquals(stored.getPassword(), leapidDao.get("bob").getPassword());
		assertTrue(stored.getCreated() > 0);

		assertThrows(LeapidException.class, () -> create("", "secret", null));
		LeapidException e = assertThrows(LeapidException.class, () -> create("alice", "other", null));
		// The test checks the exact text, so changing this message in the service breaks it.
		assertEquals("Username confliction!", e.getMessage());
	}

	@Test
	void createdAccountsCarryTheirOwnIds() throws Exception {
		Leapid alice = create("alice", "a", null);
		Leapid bob = create("bob", "b", null);
		// The object returned by create must carry the id the database assigned, not a default of
		// 0.
		assertEquals(leapidDao.get("alice").getId(), alice.getId());
		assertEquals(leapidDao.get("bob").getId(), bob.getId());

		bob.setEmail("bob@example.com");
		leapidDao.update(bob, "email");
		assertEquals("bob@example.com", leapidDao.get("bob").getEmail());
		// Updating bob's email must not touch alice's row.
		assertNull(leapidDao.get("alice").getEmail());
	}

	@Test
	void signIn() throws Exception {
		create("alice", "secret", null);
		assertEquals("alice", leapidService.getLeapid("alice", "secret").getUsername());
		assertNull(leapidService.getLeapid("alice", "wrong"));
		assertNull(leapidService.getLeapid("nobody", "secret"));
		setState("alice", 1);
		// A correct password is rejected once the account's state is 1.
		assertNull(leapidService.getLeapid("alice", "secret"));
	}

	@Test
	void signInToApp() throws Exception {
		create("alice", "secret", "crm.admin,report");
		assertNotNull(leapidService.getLeapid("alice", "secret", "crm"));
		// The account has no role under "erp", so signing in to that app fails even with the right
		// password.
		assertNull(leapidService.getLeapid("alice", "secret", "erp"));
	}

	@Test
	void updatePassword() throws Exception {
		create("alice", "secret", null);
		leapidService.updatePassword("alice", "secret", "newer");
		assertNull(leapidService.getLeapid("alice", "secret"));
		assertNotNull(leapidService.getLeapid("alice", "newer"));

		LeapidException e = assertThrows(LeapidException.class, () -> leapidService.updatePassword("alice", "secret", "x"));
		// After the change, "secret" is the wrong old password, which is reported as code 2.
		assertEquals(2, e.getCode());
	}

	@Test
	void resetPassword() throws Exception {
		create("alice", "secret", null);
		Leapid legacy = leapidDao.get("alice");
		// Stores a bare "sha" hashing value so the reset has to replace it with a new one.
		legacy.setHashing("sha");
		leapidDao.update(legacy, "hashing");
		assertEquals(0, leapidService.resetPassword("alice", "newer"));
		assertNotEquals("sha", leapidDao.get("alice").getHashing());
		assertNotNull(leapidService.getLeapid("alice", "newer"));
		// An unknown username is reported by returning 2, not by throwing.
		assertEquals(2, leapidService.resetPassword("nobody", "newer"));
	}

	@Test
	void getByIdAndUsername() throws Exception {
		create("alice", "secret", null);
		long id = leapidDao.get("alice").getId();
		assertEquals("alice", leapidDao.get(id).getUsername());
		assertNull(leapidDao.get("nobody"));
	}

	@Test
	void searchCountAndPage() throws Exception {
		create("alice", "a", null);
		create("bob", "b", null);
		create("carol", "c", null);
		// The value contains "%", so it becomes a "like" match on names containing "o".
		BoolExpr withO = BoolExpr.eqOrLike("username", "%o%");
		assertEquals(Arrays.asList("bob", "carol"), usernames(leapidDao.get(withO, 0, 10)));
		// Offset 1 and count 1 skip bob and return only the second match.
		assertEquals(Arrays.asList("carol"), usernames(leapidDao.get(withO, 1, 1)));

		assertEquals(2, leapidDao.count(withO));
		assertEquals(3, leapidDao.count(BoolExpr.none()));
		assertEquals(2, leapidDao.count(BoolExpr.none().and(withO)));
		// A null condition is expected to count nothing, matching Where.valueOf(null) giving
		// "where 1<>1".
		assertEquals(0, leapidDao.count(null));
	}

	@Test
	void updateChosenFields() throws Exception {
		create("alice", "secret", null);
		Leapid leapid = leapidDao.get("alice");
		leapid.setEmail("alice@example.com");
		leapid.setState(1);
		leapid.setRealname("Alice");
		leapidDao.update(leapid, "email", "state");

		Leapid stored = leapidDao.get("alice");
		assertEquals("alice@example.com", stored.getEmail());
		assertEquals(1, stored.getState());
		// realname was set but not named in the update, so it was never written.
		assertNull(stored.getRealname());
		assertThrows(IllegalArgumentException.class, () -> leapidDao.update(leapid, "nothing"));
	}

	@Test
	void deleteKeepsActiveAccounts() throws Exception {
		create("alice", "a", null);
		create("bob", "b", null);
		setState("alice", 1);
		// The pattern matches both accounts, but only the one with state 1 is removed.
		assertEquals(1, leapidDao.delete(BoolExpr.eqOrLike("username", "%")));
		assertNull(leapidDao.get("alice"));
		assertNotNull(leapidDao.get("bob"));
	}
}
