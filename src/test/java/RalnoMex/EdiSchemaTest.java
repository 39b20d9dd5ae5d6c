package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EdiSchemaTest
{
	MetadataNode schema = new MetadataNode();
	ElementNode beg = new ElementNode("BEG");
	SegmentLoop loop = new SegmentLoop();
	ElementNode n1 = new ElementNode("N1");
	ArrayList<String> errors = new ArrayList<String>();
	ValidationListener listener = (code, message, position, transactionId, code2, errorCode, element, elementPosition, lineNo, segCount) ->
		errors.add(code + " " + errorCode + " " + message);

	@BeforeEach
	void build()
	{
		TransactionSet set = new TransactionSet();
		set.setName("850");
		beg.setName("BeginningSegment");
		loop.setName("N1Loop");
		loop.setOccurs(0, 3);
		n1.setName("PartyIdentification");
		schema.addChild(set);
		set.addChild(beg);
		set.addChild(loop);
		loop.addChild(n1);
	}

	@Test
	void findsAPathAndReportsAnOccurrenceOverTheMaximum()
	{
		assertSame(n1, schema.findElement("850/N1Loop/N1"));
		n1.reportCount(listener, 2, 4, "0001", 7, 12);
		assertEquals("[32 5 Segment PartyIdentification has more occurences that allowed by schema (1)]", errors.toString());
	}

	@Test
	void pathsMatchNamesThenTagsAndOnlySegments()
	{
		assertSame(beg, schema.findElement("/850/BeginningSegment"));
		assertSame(beg, schema.findElement("850/BEG"));
		assertNull(schema.findElement("850/N1Loop"));
		assertNull(schema.findElement("850/N2"));
		assertSame(beg, schema.getChild(0).getSegmentChild(0));
		assertTrue(schema.getChild(0).isLoopAt(1));
	}

	@Test
	void occurrenceRulesOfSegmentsAndLoops()
	{
		loop.reportCount(listener, 4, 2, "", 3, 4);
		loop.reportCount(listener, 3, 2, "", 3, 4);
		n1.reportCount(listener, 0, 2, "", 3, 4);
		loop.reportMissing(listener, 2, "", 3, 4);
		beg.reportMissing(listener, 1, "0001", 2, 3);
		n1.setOccurs(1, 0);
		n1.reportCount(listener, 50, 2, "", 3, 4);
		assertEquals("32 4 Loop N1Loop has more occurences that allowed by schema (3)", errors.get(0));
		assertEquals("33 I8 Segment PartyIdentification has fewer occurences that allowed by schema (1)", errors.get(1));
		assertEquals("31 I7 The loop N1Loop with tag  is required, but was not found.", errors.get(2));
		assertEquals("30 3 The segment BeginningSegment with tag BEG is required, but was not found.(Error processing segment: 0001)", errors.get(3));
		assertEquals(4, errors.size());
	}
}
