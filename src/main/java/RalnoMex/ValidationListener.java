package RalnoMex;

/**
 * Told of what an EDI document breaks of its schema: the error's number and text, the position, the
 * transaction, the X12 codes (a code, the segment or loop error code, the element and its position) and where
 * in the document.
 */
public interface ValidationListener
{
    void reportError(int code, String message, int position, String transactionId, String code2, String errorCode,
        String element, int elementPosition, int lineNo, int segCount);
}
