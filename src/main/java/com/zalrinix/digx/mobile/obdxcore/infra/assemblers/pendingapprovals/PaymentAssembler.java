/*
 * Maps a payment transaction to labelled display values for approval, and it also serves as the
 * factory's fallback for unrecognised types. It reads the payee, debit account, amount and task
 * name, so any input routed here, including unknown types, is read for those fields.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.assemblers.pendingapprovals;

import com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals.TransactionDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PaymentAssembler implements TransactionAssembler {

	@Override
	public Map<String, List<String>> assemble(TransactionDTO transactionDTO) {
		Map<String, List<String>> transactionDetails = new HashMap<String,List<String>>();

		List<String> referenceNo = new ArrayList<String>();
		referenceNo.add(transactionDTO.getTransactionId());
		transactionDetails.put("Reference No", referenceNo);

		List<String> initiatedBy = new ArrayList<String>();
		initiatedBy.add(transactionDTO.getCreatedByDetails().getFirstName());
		transactionDetails.put("Initiated By", initiatedBy);

		List<String> payeeAccountDetails = new ArrayList<String>();
		// Payee Account Details is the only entry holding two values: index 0 is the credit
		// account's display value and index 1 is the credit account name, in that order.
		payeeAccountDetails.add(transactionDTO.getCreditAccountId().getDisplayValue());
		payeeAccountDetails.add(transactionDTO.getCreditAccountName());
		transactionDetails.put("Payee Account Details", payeeAccountDetails);

		List<String> amount = new ArrayList<String>();
		amount.add(Helper.formatAmount(transactionDTO.getAmount().getCurrency(),
				transactionDTO.getAmount().getAmount()));
		transactionDetails.put("Amount", amount);

		List<String> fromAccount = new ArrayList<String>();
		// The debit side goes under From Account, the label that other assemblers call Account
		// Details or Debit Account No.
		fromAccount.add(transactionDTO.getAccountId().getDisplayValue());
		transactionDetails.put("From Account", fromAccount);

		List<String> description = new ArrayList<String>();
		description.add(transactionDTO.getTaskDTO().getName());
		transactionDetails.put("Description", description);

		List<String> date = new ArrayList<String>();
		date.add(Helper.formatDateAndTime(transactionDTO.getCreationDate()));
		transactionDetails.put("Date", date);

		return transactionDetails;
	}

}
