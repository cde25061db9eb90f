package com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts;

import java.util.List;

/**
 * Reply to demandDeposit: the customer's current and savings accounts.
 */
public class AccountsResponseDTO {
	private List<Account> accounts;

	public List<Account> getAccounts() {
		return accounts;
	}

	public static class Account {
		private Id id;
		private Amount currentBalance;
		/**
		 * A string, not a boolean, so compare it with "true".
		 */
		private String defaultAccount;

		public Id getId() {
			return id;
		}

		public Amount getCurrentBalance() {
			return currentBalance;
		}

		/**
		 * "true" for the customer's default account.
		 */
		public String getDefaultAccount() {
			return defaultAccount;
		}
	}
}
