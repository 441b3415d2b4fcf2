package com.huawei.scheduler.superior.engine.allocation;

/**
 * Decision Unique Identifier.
 * The decision ID contains information such as the epoch, allocation request ID, and decision sequence.
 * example-1: SSDecision_e15_re001_f2a111_000008
 * example-2: SSDecision_re001_f2a111_000012
 * 
 */
public class SSDecisionId {
  /**
   * Decision ID is a long type variable,
   * the high 24 bits represent epoch ID,the low 40 bits represent internal ID.
   */
  public static final long DECISION_ID_BITMASK = (1L << SSDecisionId.EPOCH_BIT_SHIFT) - 1;

  /** Prefix ID of decisionID. */
  private static final String DECISIONID_PREFIX = "SSDecision";

  /** Decision ID filed Split Character. */
  private static final String FIELD_SPLIT = "_";

  /** Epoch prefix. */
  private static final String EPOCH_PREFIX = "e";

  /** Epoch format. */
  private static final String EPOCH_FORMAT = "%02d";

  /** Decision ID sequence format. */
  private static final String DECISION_ID_FORMAT = "%06d";

  /** The bit offset length occupied by DecisionId. */
  private static final int EPOCH_BIT_SHIFT = 40;

  /** Decision ID sequence. */
  private long internalId;

  /** Allocation Request ID. */
  private String allocReqId;

  /**
   * The decisionId is stored as given, with the epoch in the bits above bit 40 and the sequence in
   * the low 40 bits.
   */
  public SSDecisionId(long decisionId, String allocReqId) {
    this.internalId = decisionId;
    this.allocReqId = allocReqId;
  }

  /**
   * Copies both fields from the given id, which must not be null.
   */
  public SSDecisionId(SSDecisionId decisionId) {
    this.internalId = decisionId.getDecisionId();
    this.allocReqId = decisionId.getAllocReqId();
  }

  public long getDecisionId() {
    return internalId;
  }

  public String getAllocReqId() {
    return allocReqId;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((allocReqId == null) ? 0 : allocReqId.hashCode());
    // Folds the 64-bit id into 32 bits by XOR-ing its high half into its low half.
    result = prime * result + (int) (internalId ^ (internalId >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Uses exact class equality, so an instance of a subclass is never equal to an SSDecisionId.
    if (getClass() != obj.getClass()) {
      return false;
    }
    SSDecisionId other = (SSDecisionId) obj;
    if (allocReqId == null) {
      if (other.allocReqId != null) {
        return false;
      }
    } else if (!allocReqId.equals(other.allocReqId)) {
      return false;
    }
    if (internalId != other.internalId) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    // This is an arithmetic shift, and an epoch of 0 or less drops the "e" field. For example,
    // internalId (15L << 40) | 8 with allocReqId "re001_f2a111" gives
    // "SSDecision_e15_re001_f2a111_000008".
    long epoch = internalId >> EPOCH_BIT_SHIFT;
    return DECISIONID_PREFIX + FIELD_SPLIT
        // Epoch padded with '0' to two digits, such as "e" + "%02d" = "e05"
        + ((epoch > 0) ? (EPOCH_PREFIX + String.format(EPOCH_FORMAT, epoch) + FIELD_SPLIT) : "")
        // allocReqId
        + allocReqId + FIELD_SPLIT
        // Decision Id Sequence
        + String.format(DECISION_ID_FORMAT, (internalId & DECISION_ID_BITMASK));
  }
}
