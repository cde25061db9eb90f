package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import java.util.List;

/**
 * Reply to transactions/count: how many transactions of each type wait for approval.
 */
public class CountDTOList
{
	private List<CountDTO> countDTOList;

	/**
	 * Null unless the parsed reply sets it, so check before iterating.
	 */
	public List<CountDTO> getCountDTOList()
	{
		return countDTOList;
	}

	public static class CountDTO
	{
		private String transactionType;
		/**
		 * Boxed and may be null, so unboxing it into an int can throw.
		 */
		private Integer count;

		/**
		 * One of the types TransactionAssemblerFactory knows, e.g. "PAYMENTS".
		 */
		public String getTransactionType()
		{
			return transactionType;
		}

		public Integer getCount()
		{
			return count;
		}
	}
}
