/*
 * Carries one pending-approval transaction record as a flat set of nullable fields plus a nested
 * TransactionSnapshot, and moves it through an Android Parcel. writeToParcel emits every field in
 * a fixed sequence, and the Parcel constructor reads them back in that same sequence, so the two
 * methods form one format and must change together. CREATOR is the entry point the framework uses
 * to rebuild an instance, and it only calls the Parcel constructor. The getters and setters just
 * store and return references, and nothing in the class validates a value.
 */
package com.zalrinix.digx.mobile.obdxcore.infra.dto.pendingapprovals;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Many field names repeat those of TransactionSnapshot, but the flat fields and the snapshot are
 * separate values. Nothing in this class copies one into the other, so each must be set on its
 * own.
 */
public class TransactionDTO implements Parcelable {

  /**
   * The framework looks up this public static field by the exact name CREATOR when it unparcels
   * the class, for example through readValue in an enclosing object. Renaming it or making it
   * non-static stops instances from being rebuilt.
   */
  public static final Parcelable.Creator<TransactionDTO> CREATOR = new Creator<TransactionDTO>() {


    // Delegates to the protected Parcel constructor, which consumes exactly the values
    // writeToParcel wrote, in order.
    public TransactionDTO createFromParcel(Parcel in) {
      return new TransactionDTO(in);
    }

    // Allocates an array of the requested size whose slots all start null; no instances are
    // created here.
    public TransactionDTO[] newArray(int size) {
      return (new TransactionDTO[size]);
    }

  }
  ;
  /**
   * Stored by reference, so a caller that mutates the object returned by the getter also changes
   * this object's state.
   */
  private TransactionSnapshot transactionSnapshot;

  private String transactionId;
  private CreatedByDetails createdByDetails;
  private String discriminator;
  private String recRefId;
  private String creditAccountNumber;
  private String paymentType;
  private DebitAccountNumber_ debitAccountNumber;
  private String createdBy;
  private String creationDate;
  private String lastUpdatedBy;
  private String lastUpdatedDate;
  /**
   * The numeric and flag fields are boxed so that an absent value stays null. writeValue records a
   * null tag for it and readValue returns null, whereas a primitive would have defaulted to 0 or
   * false.
   */
  private Integer version;
  /**
   * writeValue stores a Boolean under its own tag as an int 1 or 0, so true round trips as true
   * and null as null.
   */
  private Boolean generatedPackageId;
  private Integer auditSequence;
  private ApprovalDetails approvalDetails;
  private ProcessingDetails processingDetails;
  private String transactionName;
  private String limitTaskCode;
  private String serviceId;
  private TaskDTO taskDTO;
  private UpdatedByDetails updatedByDetails;
  /**
   * Starts null rather than empty, and the default constructor leaves it null, so callers of
   * getErrors must handle null; writeList records a null list as size -1. The element type is
   * Object, so what the list may hold is limited only by what writeValue can marshal.
   */
  private List<Object> errors = null;
  private PartyId partyId;
  private AccountId_ accountId;
  private String accountType;
  private AccountParty accountParty;
  private Amount_ amount;
  private String valueDate;
  private String fileRefId;
  private String fileName;
  private String fileIdentifier;
  private String fileIdentifierDescription;
  private String approvalType;
  private TxnAmount_ txnAmount;
  private AccountId_ creditAccountId;
  private String creditAccountName;
  private String name;
  private String payeeType;
  private String category;
  private String description;

  /**
   * Leaves every field null, including errors, for building the object through setters rather than
   * from a Parcel.
   */
  public TransactionDTO() {
  }

  /**
   * Reads the values back in the exact order writeToParcel wrote them and casts each to its
   * field's type. The Parcel keeps no field names, only positions, so one swapped pair breaks the
   * read. For example, if transactionId and createdByDetails were written the other way round, the
   * String cast on the second read would meet a CreatedByDetails and throw ClassCastException.
   */
  protected TransactionDTO(Parcel in) {
    // A nested Parcelable value carries its class name. readValue finds that class and its CREATOR
    // through the loader passed here, which is why each nested type passes its own class's loader.
    this.transactionSnapshot = ((TransactionSnapshot) in.readValue((TransactionSnapshot.class.getClassLoader())));
    this.transactionId = ((String) in.readValue((String.class.getClassLoader())));
    this.createdByDetails = ((CreatedByDetails) in.readValue((CreatedByDetails.class.getClassLoader())));
    this.discriminator = ((String) in.readValue((String.class.getClassLoader())));
    this.recRefId = ((String) in.readValue((String.class.getClassLoader())));
    this.creditAccountNumber = ((String) in.readValue((String.class.getClassLoader())));
    this.paymentType = ((String) in.readValue((String.class.getClassLoader())));
    this.debitAccountNumber = ((DebitAccountNumber_) in.readValue((DebitAccountNumber_.class.getClassLoader())));
    this.createdBy = ((String) in.readValue((String.class.getClassLoader())));
    this.creationDate = ((String) in.readValue((String.class.getClassLoader())));
    this.lastUpdatedBy = ((String) in.readValue((String.class.getClassLoader())));
    this.lastUpdatedDate = ((String) in.readValue((String.class.getClassLoader())));
    this.version = ((Integer) in.readValue((Integer.class.getClassLoader())));
    this.generatedPackageId = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
    this.auditSequence = ((Integer) in.readValue((Integer.class.getClassLoader())));
    this.approvalDetails = ((ApprovalDetails) in.readValue((ApprovalDetails.class.getClassLoader())));
    this.processingDetails = ((ProcessingDetails) in.readValue((ProcessingDetails.class.getClassLoader())));
    this.transactionName = ((String) in.readValue((String.class.getClassLoader())));
    this.limitTaskCode = ((String) in.readValue((String.class.getClassLoader())));
    this.serviceId = ((String) in.readValue((String.class.getClassLoader())));
    this.taskDTO = ((TaskDTO) in.readValue((TaskDTO.class.getClassLoader())));
    this.updatedByDetails = ((UpdatedByDetails) in.readValue((UpdatedByDetails.class.getClassLoader())));
    // The list sits between updatedByDetails and partyId in both directions. Its position must be
    // kept the same on the write side. readArrayList gives back a new list, or null for a null one.
    this.errors = in.readArrayList((Object.class.getClassLoader()));
    // partyId can only be read once the list's size prefix and all its elements have been
    // consumed, and readArrayList consumes all of them.
    this.partyId = ((PartyId) in.readValue((PartyId.class.getClassLoader())));
    this.accountId = ((AccountId_) in.readValue((AccountId_.class.getClassLoader())));
    this.accountType = ((String) in.readValue((String.class.getClassLoader())));
    this.accountParty = ((AccountParty) in.readValue((AccountParty.class.getClassLoader())));
    this.amount = ((Amount_) in.readValue((Amount_.class.getClassLoader())));
    this.valueDate = ((String) in.readValue((String.class.getClassLoader())));
    this.fileRefId = ((String) in.readValue((String.class.getClassLoader())));
    this.fileName = ((String) in.readValue((String.class.getClassLoader())));
    this.fileIdentifier = ((String) in.readValue((String.class.getClassLoader())));
    this.fileIdentifierDescription = ((String) in.readValue((String.class.getClassLoader())));
    this.approvalType = ((String) in.readValue((String.class.getClassLoader())));
    this.txnAmount = ((TxnAmount_) in.readValue((TxnAmount_.class.getClassLoader())));
    this.creditAccountId = ((AccountId_) in.readValue((AccountId_.class.getClassLoader())));
    this.creditAccountName = ((String) in.readValue((String.class.getClassLoader())));
    this.name = ((String) in.readValue((String.class.getClassLoader())));
    this.payeeType = ((String) in.readValue((String.class.getClassLoader())));
    this.category = ((String) in.readValue((String.class.getClassLoader())));
    // description is the last value read. Any new field must be added at matching positions here
    // and in writeToParcel, most simply at the end of both.
    this.description = ((String) in.readValue((String.class.getClassLoader())));
  }

  public TransactionSnapshot getTransactionSnapshot() {
    return transactionSnapshot;
  }

  public void setTransactionSnapshot(TransactionSnapshot transactionSnapshot) {
    this.transactionSnapshot = transactionSnapshot;
  }

  public String getCreditAccountName() {
    return creditAccountName;
  }

  public void setCreditAccountName(String creditAccountName) {
    this.creditAccountName = creditAccountName;
  }

  public String getTransactionId() {
    return transactionId;
  }

  public void setTransactionId(String transactionId) {
    this.transactionId = transactionId;
  }

  public CreatedByDetails getCreatedByDetails() {
    return createdByDetails;
  }

  public void setCreatedByDetails(CreatedByDetails createdByDetails) {
    this.createdByDetails = createdByDetails;
  }

  public String getDiscriminator() {
    return discriminator;
  }

  public void setDiscriminator(String discriminator) {
    this.discriminator = discriminator;
  }

  public String getRecRefId() {
    return recRefId;
  }

  public void setRecRefId(String recRefId) {
    this.recRefId = recRefId;
  }

  public String getCreditAccountNumber() {
    return creditAccountNumber;
  }

  public void setCreditAccountNumber(String creditAccountNumber) {
    this.creditAccountNumber = creditAccountNumber;
  }

  public String getPaymentType() {
    return paymentType;
  }

  public void setPaymentType(String paymentType) {
    this.paymentType = paymentType;
  }

  public DebitAccountNumber_ getDebitAccountNumber() {
    return debitAccountNumber;
  }

  public void setDebitAccountNumber(DebitAccountNumber_ debitAccountNumber) {
    this.debitAccountNumber = debitAccountNumber;
  }

  public String getCreatedBy() {
    return createdBy;
  }

  public void setCreatedBy(String createdBy) {
    this.createdBy = createdBy;
  }

  public String getCreationDate() {
    return creationDate;
  }

  public void setCreationDate(String creationDate) {
    this.creationDate = creationDate;
  }

  public String getLastUpdatedBy() {
    return lastUpdatedBy;
  }

  public void setLastUpdatedBy(String lastUpdatedBy) {
    this.lastUpdatedBy = lastUpdatedBy;
  }

  public String getLastUpdatedDate() {
    return lastUpdatedDate;
  }

  public void setLastUpdatedDate(String lastUpdatedDate) {
    this.lastUpdatedDate = lastUpdatedDate;
  }

  public Integer getVersion() {
    return version;
  }

  public void setVersion(Integer version) {
    this.version = version;
  }

  public Boolean getGeneratedPackageId() {
    return generatedPackageId;
  }

  public void setGeneratedPackageId(Boolean generatedPackageId) {
    this.generatedPackageId = generatedPackageId;
  }

  public Integer getAuditSequence() {
    return auditSequence;
  }

  public void setAuditSequence(Integer auditSequence) {
    this.auditSequence = auditSequence;
  }

  public ApprovalDetails getApprovalDetails() {
    return approvalDetails;
  }

  public void setApprovalDetails(ApprovalDetails approvalDetails) {
    this.approvalDetails = approvalDetails;
  }

  public ProcessingDetails getProcessingDetails() {
    return processingDetails;
  }

  public void setProcessingDetails(ProcessingDetails processingDetails) {
    this.processingDetails = processingDetails;
  }

  public String getTransactionName() {
    return transactionName;
  }

  public void setTransactionName(String transactionName) {
    this.transactionName = transactionName;
  }

  public String getLimitTaskCode() {
    return limitTaskCode;
  }

  public void setLimitTaskCode(String limitTaskCode) {
    this.limitTaskCode = limitTaskCode;
  }

  public String getServiceId() {
    return serviceId;
  }

  public void setServiceId(String serviceId) {
    this.serviceId = serviceId;
  }

  public TaskDTO getTaskDTO() {
    return taskDTO;
  }

  public void setTaskDTO(TaskDTO taskDTO) {
    this.taskDTO = taskDTO;
  }

  public UpdatedByDetails getUpdatedByDetails() {
    return updatedByDetails;
  }

  public void setUpdatedByDetails(UpdatedByDetails updatedByDetails) {
    this.updatedByDetails = updatedByDetails;
  }

  /**
   * Returns the stored list itself, possibly null, so changes made through it are visible in this
   * object.
   */
  public List<Object> getErrors() {
    return errors;
  }

  /**
   * Keeps the caller's list by reference without copying it, so later changes by the caller show
   * through.
   */
  public void setErrors(List<Object> errors) {
    this.errors = errors;
  }

  public PartyId getPartyId() {
    return partyId;
  }

  public void setPartyId(PartyId partyId) {
    this.partyId = partyId;
  }

  public AccountId_ getAccountId() {
    return accountId;
  }

  public void setAccountId(AccountId_ accountId) {
    this.accountId = accountId;
  }

  public String getAccountType() {
    return accountType;
  }

  public void setAccountType(String accountType) {
    this.accountType = accountType;
  }

  public AccountParty getAccountParty() {
    return accountParty;
  }

  public void setAccountParty(AccountParty accountParty) {
    this.accountParty = accountParty;
  }

  public Amount_ getAmount() {
    return amount;
  }

  public void setAmount(Amount_ amount) {
    this.amount = amount;
  }

  public String getValueDate() {
    return valueDate;
  }

  public void setValueDate(String valueDate) {
    this.valueDate = valueDate;
  }

  public String getFileRefId() {
    return fileRefId;
  }

  public void setFileRefId(String fileRefId) {
    this.fileRefId = fileRefId;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getFileIdentifier() {
    return fileIdentifier;
  }

  public void setFileIdentifier(String fileIdentifier) {
    this.fileIdentifier = fileIdentifier;
  }

  public String getFileIdentifierDescription() {
    return fileIdentifierDescription;
  }

  public void setFileIdentifierDescription(String fileIdentifierDescription) {
    this.fileIdentifierDescription = fileIdentifierDescription;
  }

  public String getApprovalType() {
    return approvalType;
  }

  public void setApprovalType(String approvalType) {
    this.approvalType = approvalType;
  }

  public TxnAmount_ getTxnAmount() {
    return txnAmount;
  }

  public void setTxnAmount(TxnAmount_ txnAmount) {
    this.txnAmount = txnAmount;
  }

  public AccountId_ getCreditAccountId() {
    return creditAccountId;
  }

  public void setCreditAccountId(AccountId_ creditAccountId) {
    this.creditAccountId = creditAccountId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getPayeeType() {
    return payeeType;
  }

  public void setPayeeType(String payeeType) {
    this.payeeType = payeeType;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Writes the 41 fields in declaration order, which the Parcel constructor mirrors, and never
   * consults flags. writeValue tags each entry with its type. For a nested Parcelable it writes
   * the class name and then calls that object's own writeToParcel, so every nested type must also
   * keep its own read and write in step.
   */
  public void writeToParcel(Parcel dest, int flags) {
    // A null snapshot is written as a null tag and reads back as null, so the field can be absent
    // without shifting the positions that follow.
    dest.writeValue(transactionSnapshot);
    dest.writeValue(transactionId);
    dest.writeValue(createdByDetails);
    dest.writeValue(discriminator);
    dest.writeValue(recRefId);
    dest.writeValue(creditAccountNumber);
    dest.writeValue(paymentType);
    dest.writeValue(debitAccountNumber);
    dest.writeValue(createdBy);
    dest.writeValue(creationDate);
    dest.writeValue(lastUpdatedBy);
    dest.writeValue(lastUpdatedDate);
    dest.writeValue(version);
    dest.writeValue(generatedPackageId);
    dest.writeValue(auditSequence);
    dest.writeValue(approvalDetails);
    dest.writeValue(processingDetails);
    dest.writeValue(transactionName);
    dest.writeValue(limitTaskCode);
    dest.writeValue(serviceId);
    dest.writeValue(taskDTO);
    dest.writeValue(updatedByDetails);
    // Written with writeList rather than writeValue. The reader must therefore use readArrayList at
    // the same position, not readValue.
    dest.writeList(errors);
    // Writing resumes with writeValue after the list. If a list element is of a type writeValue
    // cannot marshal, writeList throws a RuntimeException before this line runs.
    dest.writeValue(partyId);
    dest.writeValue(accountId);
    dest.writeValue(accountType);
    dest.writeValue(accountParty);
    dest.writeValue(amount);
    dest.writeValue(valueDate);
    dest.writeValue(fileRefId);
    dest.writeValue(fileName);
    dest.writeValue(fileIdentifier);
    dest.writeValue(fileIdentifierDescription);
    dest.writeValue(approvalType);
    dest.writeValue(txnAmount);
    dest.writeValue(creditAccountId);
    dest.writeValue(creditAccountName);
    dest.writeValue(name);
    dest.writeValue(payeeType);
    dest.writeValue(category);
    dest.writeValue(description);
  }

  /**
   * Returns 0, the value meaning no file descriptors are flagged in the written contents.
   */
  public int describeContents() {
    return 0;
  }

}
