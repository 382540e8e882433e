/*
 * Builds a MariaDB data source, then a LeapidDao on it and a LeapidService over that DAO, so the
 * direct DAO queries at the end see the same rows that the service writes.
 */
package com.lenovo.leapid.common;

import com.lenovo.leapid.common.exception.LeapidException;
import com.lenovo.leapid.common.qlmaker.BoolExpr;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * The library's example caller: creates an account from its arguments (username, password, roles),
 * signs it in, prints its apps and roles, then the accounts.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		MariaDbDataSource dataSource = new MariaDbDataSource("jdbc:mariadb://localhost:3306/leapid");
		dataSource.setUser("leapid");
		dataSource.setPassword("leapid");
		LeapidDao leapidDao = new LeapidDao(dataSource);
		LeapidService leapidService = new LeapidService(leapidDao);

		Leapid leapid = new Leapid();
		// args must hold at least three elements; a shorter array throws
		// ArrayIndexOutOfBoundsException before anything is written.
		leapid.setUsername(args[0]);
		leapid.setPassword(args[1]);
		leapid.setRoles(args[2]);
		try {
			System.out.println("Created " + args[0] + " with id " + leapidService.createLeapid(leapid).getId());
		} catch (LeapidException e) {
			System.out.println(e.getMessage());
		}

		IdInfo idInfo = leapidService.idInfo(leapidService.getLeapid(args[0], args[1]));
		// A wrong password or a blocked account ends up here rather than throwing.
		if (idInfo == null) {
			System.out.println("Sign-in failed");
		} else {
			for (String app : idInfo.apps()) {
				System.out.println("App " + app + ": " + idInfo.roles(app));
			}
		}

		System.out.println("Accounts: " + leapidDao.count(BoolExpr.none()));
		// Offset 0 and count 10 list at most the first ten matching accounts.
		for (Leapid each : leapidDao.get(BoolExpr.none(), 0, 10)) {
			System.out.println("  " + each.getId() + " " + each.getUsername());
		}
	}
}
