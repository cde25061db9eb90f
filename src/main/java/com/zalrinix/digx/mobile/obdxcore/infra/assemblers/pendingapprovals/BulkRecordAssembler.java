/*
 * Maps a bulk-record transaction to labelled display values for approval. It keys its identifier
 * as Record Reference No, taken from getRecRefId() instead of the transaction id, and it shows
 * payee and debit accounts as separate entries.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.assemblers.pendingapprovals;

import com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals.TransactionDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BulkRecordAssembler implements TransactionAssembler {

	@Override
	public Map<String, List<String>> assemble(TransactionDTO transactionDTO) {
		Map<String, List<String>> transactionDetails = new HashMap<String,List<String>>();

		// No Reference No key is written here, so a consumer looking that key up gets null for
		// bulk records and must read Record Reference No instead.
		List<String> recordReferenceNo = new ArrayList<String>();
		recordReferenceNo.add(transactionDTO.getRecRefId());
		transactionDetails.put("Record Reference No", recordReferenceNo);

		List<String> initiatedBy = new ArrayList<String>();
		initiatedBy.add(transactionDTO.getCreatedByDetails().getFirstName());
		transactionDetails.put("Initiated By", initiatedBy);

		List<String> payeeAccountDetails = new ArrayList<String>();
		// The payee account is a plain string from getCreditAccountNumber(), while the debit
		// account below goes through getAccountId().getDisplayValue().
		payeeAccountDetails.add(transactionDTO.getCreditAccountNumber());
		transactionDetails.put("Payee Account Details", payeeAccountDetails);


		List<String> amount = new ArrayList<String>();
		amount.add(Helper.formatAmount(transactionDTO.getAmount().getCurrency(),
				transactionDTO.getAmount().getAmount()));
		transactionDetails.put("Amount", amount);



		List<String> debitAccountNo = new ArrayList<String>();
		debitAccountNo.add(transactionDTO.getAccountId().getDisplayValue());
		transactionDetails.put("Debit Account No", debitAccountNo);

		List<String> transactionType = new ArrayList<String>();
		// Transaction Type is the snapshot's payment type; a null snapshot throws
		// NullPointerException here.
		transactionType.add(transactionDTO.getTransactionSnapshot().getPaymentType());
		transactionDetails.put("Transaction Type", transactionType);

		List<String> date = new ArrayList<String>();
		date.add(Helper.formatDateAndTime(transactionDTO.getCreationDate()));
		transactionDetails.put("Date", date);

		return transactionDetails;
	}
}
