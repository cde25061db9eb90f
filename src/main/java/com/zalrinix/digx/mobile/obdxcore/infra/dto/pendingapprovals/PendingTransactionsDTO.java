package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import java.util.List;

/**
 * Reply to the approval calls: the transactions still waiting for this user's approval.
 */
public class PendingTransactionsDTO
{
	/**
	 * Null, not empty, unless the parsed reply sets it.
	 */
	private List<TransactionDTO> items;

	public List<TransactionDTO> getItems()
	{
		return items;
	}
}
