package com.zalrinix.digx.mobile.obdxcore.infra.dto.accounts;

import java.util.ArrayList;

/**
 * Reply to demandDeposit/{id}/transactions: the transactions, newest first.
 */
public class AccountTransactionsResponseDTO {
	/**
	 * ListAdapter uses this list as its backing list.
	 */
	private ArrayList<Transaction> items;

	public ArrayList<Transaction> getItems() {
		return items;
	}
}
