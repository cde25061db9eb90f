/*
 * Picks a TransactionAssembler by exact, case-sensitive transaction type and returns a new
 * instance on each call.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.assemblers.pendingapprovals;

public class TransactionAssemblerFactory {

	public static TransactionAssembler getAssembler(String transactionType) {
		// A null type throws NullPointerException from the string switch; any unmatched value,
		// such as "payments", falls to the default.
		switch(transactionType) {
			case "PAYMENTS":
				return new PaymentAssembler();
			case "ACCOUNT_FINANCIAL":
				return new AccountAssembler();
			case "PARTY_MAINTENANCE":
				return new OtherTransAssembler();
			case "PAYEE_BILLER":
				return new PayeeBillerAssembler();
			case "ACCOUNT_NON_FINANCIAL":
				return new AccountNonFinAssembler();
			case "BULK_FILE":
				return new BulkFileAssembler();
			case "BULK_RECORD":
				return new BulkRecordAssembler();
			default:
				return new PaymentAssembler();
		}
	}
}
