/*
 * Holds a second set of transaction values, mostly strings, boxed numbers and nested amount and
 * account objects, and moves them through an Android Parcel. writeToParcel writes the 19 fields in
 * declaration order, and the Parcel constructor reads them in that same order, which is the only
 * thing tying each value to its field. CREATOR rebuilds an instance through that constructor, and
 * the getters and setters only store and return references.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * TransactionDTO writes and reads an instance of this class as its first parcel value, so both
 * sides of this class's format must agree for that outer object to rebuild correctly.
 */
public class TransactionSnapshot implements Parcelable
{

	/**
	 * The framework finds this field by the fixed name CREATOR when a parcel names this class;
	 * TransactionDTO's readValue call for its snapshot reaches it this way.
	 */
	public static final Parcelable.Creator<TransactionSnapshot> CREATOR = new Creator<TransactionSnapshot>()
	{

		public TransactionSnapshot createFromParcel(Parcel in)
		{
			return new TransactionSnapshot(in);
		}

		public TransactionSnapshot[] newArray(int size)
		{
			return (new TransactionSnapshot[size]);
		}

	};
	private String createdBy;
	private String creationDate;
	/**
	 * version and auditSequence are Integer, and generatedPackageId is Boolean, so that a missing
	 * value stays null across a parcel round trip.
	 */
	private Integer version;
	private Boolean generatedPackageId;
	private Integer auditSequence;
	private String discriminator;
	private AccountId accountId;
	private Amount amount;
	private String valueDate;
	private String fileRefId;
	private String recRefId;
	private String creditAccountNumber;
	private String paymentType;
	private String fileName;
	private String fileIdentifier;
	private String fileIdentifierDescription;
	private String approvalType;
	private DebitAccountNumber debitAccountNumber;
	private TxnAmount txnAmount;

	/**
	 * Consumes exactly 19 values in the order writeToParcel produced them. Each cast expects the
	 * type written at that position, so reordering either side throws ClassCastException. Where
	 * two neighbours share a type, the values swap silently instead: exchanging valueDate and
	 * fileRefId would leave both strings in the wrong fields with no error.
	 */
	protected TransactionSnapshot(Parcel in)
	{
		this.createdBy = ((String) in.readValue((String.class.getClassLoader())));
		this.creationDate = ((String) in.readValue((String.class.getClassLoader())));
		this.version = ((Integer) in.readValue((Integer.class.getClassLoader())));
		this.generatedPackageId = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
		this.auditSequence = ((Integer) in.readValue((Integer.class.getClassLoader())));
		this.discriminator = ((String) in.readValue((String.class.getClassLoader())));
		// accountId and amount are nested Parcelables, and passing each class's own loader lets
		// readValue find that class's CREATOR.
		this.accountId = ((AccountId) in.readValue((AccountId.class.getClassLoader())));
		this.amount = ((Amount) in.readValue((Amount.class.getClassLoader())));
		this.valueDate = ((String) in.readValue((String.class.getClassLoader())));
		this.fileRefId = ((String) in.readValue((String.class.getClassLoader())));
		this.recRefId = ((String) in.readValue((String.class.getClassLoader())));
		this.creditAccountNumber = ((String) in.readValue((String.class.getClassLoader())));
		this.paymentType = ((String) in.readValue((String.class.getClassLoader())));
		this.fileName = ((String) in.readValue((String.class.getClassLoader())));
		this.fileIdentifier = ((String) in.readValue((String.class.getClassLoader())));
		this.fileIdentifierDescription = ((String) in.readValue((String.class.getClassLoader())));
		this.approvalType = ((String) in.readValue((String.class.getClassLoader())));
		this.debitAccountNumber = ((DebitAccountNumber) in.readValue((DebitAccountNumber.class.getClassLoader())));
		this.txnAmount = ((TxnAmount) in.readValue((TxnAmount.class.getClassLoader())));
	}

	/**
	 * Leaves every field null; such an instance still parcels, since writeValue accepts null for
	 * each field.
	 */
	public TransactionSnapshot()
	{}

	public String getCreatedBy()
	{
		return createdBy;
	}

	public void setCreatedBy(String createdBy)
	{
		this.createdBy = createdBy;
	}

	public String getCreationDate()
	{
		return creationDate;
	}

	public void setCreationDate(String creationDate)
	{
		this.creationDate = creationDate;
	}

	public Integer getVersion()
	{
		return version;
	}

	public void setVersion(Integer version)
	{
		this.version = version;
	}

	public Boolean getGeneratedPackageId()
	{
		return generatedPackageId;
	}

	public void setGeneratedPackageId(Boolean generatedPackageId)
	{
		this.generatedPackageId = generatedPackageId;
	}

	public Integer getAuditSequence()
	{
		return auditSequence;
	}

	public void setAuditSequence(Integer auditSequence)
	{
		this.auditSequence = auditSequence;
	}

	public String getDiscriminator()
	{
		return discriminator;
	}

	public void setDiscriminator(String discriminator)
	{
		this.discriminator = discriminator;
	}

	public AccountId getAccountId()
	{
		return accountId;
	}

	public void setAccountId(AccountId accountId)
	{
		this.accountId = accountId;
	}

	public Amount getAmount()
	{
		return amount;
	}

	public void setAmount(Amount amount)
	{
		this.amount = amount;
	}

	public String getValueDate()
	{
		return valueDate;
	}

	public void setValueDate(String valueDate)
	{
		this.valueDate = valueDate;
	}

	public String getFileRefId()
	{
		return fileRefId;
	}

	public void setFileRefId(String fileRefId)
	{
		this.fileRefId = fileRefId;
	}

	public String getRecRefId()
	{
		return recRefId;
	}

	public void setRecRefId(String recRefId)
	{
		this.recRefId = recRefId;
	}

	public String getCreditAccountNumber()
	{
		return creditAccountNumber;
	}

	public void setCreditAccountNumber(String creditAccountNumber)
	{
		this.creditAccountNumber = creditAccountNumber;
	}

	public String getPaymentType()
	{
		return paymentType;
	}

	public void setPaymentType(String paymentType)
	{
		this.paymentType = paymentType;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getFileIdentifier()
	{
		return fileIdentifier;
	}

	public void setFileIdentifier(String fileIdentifier)
	{
		this.fileIdentifier = fileIdentifier;
	}

	public String getFileIdentifierDescription()
	{
		return fileIdentifierDescription;
	}

	public void setFileIdentifierDescription(String fileIdentifierDescription)
	{
		this.fileIdentifierDescription = fileIdentifierDescription;
	}

	public String getApprovalType()
	{
		return approvalType;
	}

	public void setApprovalType(String approvalType)
	{
		this.approvalType = approvalType;
	}

	public DebitAccountNumber getDebitAccountNumber()
	{
		return debitAccountNumber;
	}

	public void setDebitAccountNumber(DebitAccountNumber debitAccountNumber)
	{
		this.debitAccountNumber = debitAccountNumber;
	}

	public TxnAmount getTxnAmount()
	{
		return txnAmount;
	}

	public void setTxnAmount(TxnAmount txnAmount)
	{
		this.txnAmount = txnAmount;
	}

	/**
	 * Writes in the declaration order that the constructor reads and ignores flags. Null fields
	 * are written as null tags, so positions never shift.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(createdBy);
		dest.writeValue(creationDate);
		dest.writeValue(version);
		dest.writeValue(generatedPackageId);
		dest.writeValue(auditSequence);
		dest.writeValue(discriminator);
		dest.writeValue(accountId);
		dest.writeValue(amount);
		dest.writeValue(valueDate);
		dest.writeValue(fileRefId);
		dest.writeValue(recRefId);
		dest.writeValue(creditAccountNumber);
		dest.writeValue(paymentType);
		dest.writeValue(fileName);
		dest.writeValue(fileIdentifier);
		dest.writeValue(fileIdentifierDescription);
		dest.writeValue(approvalType);
		dest.writeValue(debitAccountNumber);
		dest.writeValue(txnAmount);
	}

	/**
	 * Returns 0, meaning no file descriptors are flagged in this object's contents.
	 */
	public int describeContents()
	{
		return 0;
	}
}
