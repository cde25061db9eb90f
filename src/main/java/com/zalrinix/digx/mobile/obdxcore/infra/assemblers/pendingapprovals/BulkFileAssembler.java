/*
 * Maps a bulk-file transaction to labelled display values for approval. Besides the reference,
 * initiator, amount and date entries, it reads the file name and payment type from the transaction
 * snapshot. Description comes from the file identifier description, not from the task name.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.assemblers.pendingapprovals;

import com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals.TransactionDTO;
import com.zalrinix.digx.mobile.obdxcore.infra.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BulkFileAssembler implements TransactionAssembler {

	@Override
	public Map<String, List<String>> assemble(TransactionDTO transactionDTO) {
		Map<String, List<String>> transactionDetails = new HashMap<String,List<String>>();

		List<String> referenceNo = new ArrayList<String>();
		referenceNo.add(transactionDTO.getTransactionId());
		transactionDetails.put("Reference No", referenceNo);

		List<String> initiatedBy = new ArrayList<String>();
		initiatedBy.add(transactionDTO.getCreatedByDetails().getFirstName());
		transactionDetails.put("Initiated By", initiatedBy);

		List<String> amount = new ArrayList<String>();
		amount.add(Helper.formatAmount(transactionDTO.getAmount().getCurrency(),
				transactionDTO.getAmount().getAmount()));
		transactionDetails.put("Amount", amount);

		// getTransactionSnapshot() is called twice, once for the file name and once for the
		// payment type; either read throws NullPointerException if it returns null.
		List<String> fileName = new ArrayList<String>();
		fileName.add(transactionDTO.getTransactionSnapshot().getFileName());
		transactionDetails.put("File Name", fileName);

		List<String> transactionType = new ArrayList<String>();
		transactionType.add(transactionDTO.getTransactionSnapshot().getPaymentType());
		transactionDetails.put("Transaction Type", transactionType);

		List<String> description = new ArrayList<String>();
		description.add(transactionDTO.getFileIdentifierDescription());
		transactionDetails.put("Description", description);

		List<String> date = new ArrayList<String>();
		// Date is the creation date passed through Helper.formatDateAndTime, the same key and
		// source every assembler here uses.
		date.add(Helper.formatDateAndTime(transactionDTO.getCreationDate()));
		transactionDetails.put("Date", date);

		return transactionDetails;
	}
}
