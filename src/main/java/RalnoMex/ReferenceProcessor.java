package RalnoMex;

/**
 * Takes the parts of a document that SignatureUtils.processDocument read.
 */
interface ReferenceProcessor
{
	void process(PartSequence parts);
}
