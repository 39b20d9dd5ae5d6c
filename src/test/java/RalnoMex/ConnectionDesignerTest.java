package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

class ConnectionDesignerTest
{
	@Test
	void valuesSetInTheTreeMakeTheConnectionString() throws Exception
	{
		ParameterTreeModel model = new ParameterTreeModel();
		ConnectionDesigner.fill(model);
		assertEquals("Authentication", model.getNodeAt(0).toString());
		model.setValueAt(model.indexOfSection("Spreadsheet"), "Budget");
		model.setValueAt(model.indexOfSection("OAuthAccessToken"), "tok;en");
		assertEquals("******", model.getValueAt(model.indexOfSection("OAuthAccessToken")).toString().substring(0, 6));
		assertEquals("Budget", model.getValueAt(model.indexOfSection("Spreadsheet")));

		String url = ConnectionDesigner.connectionString(model);
		assertTrue(url.startsWith("jdbc:googlesheets:"));
		Hashtable pairs = ConfigReader.parse(url.substring("jdbc:googlesheets:".length()));
		assertEquals("Budget", pairs.get("spreadsheet"));
		assertEquals("tok;en", pairs.get("oauthaccesstoken"));
		assertEquals("OAuth", pairs.get("authscheme"));
	}

	@Test
	void collapsedSectionsHideTheirRows()
	{
		ParameterTreeModel model = new ParameterTreeModel();
		ConnectionDesigner.fill(model);
		int connection = model.indexOfSection("Connection");
		int spreadsheet = model.indexOfSection("Spreadsheet");
		model.setSectionCollapsed(0, true);
		assertEquals(1, model.indexOfSection("Connection"));
		assertEquals(spreadsheet - connection + 1, model.indexOfSection("Spreadsheet"));
		assertEquals(-1, model.indexOfSection("APIKey"));
		model.setSectionCollapsed(1, true);
		assertEquals(-1, model.indexOfSection("Spreadsheet"));
		assertTrue(model.getNodeAt(2) instanceof ParameterTreeModel.Section);
	}

	@Test
	void maskedValuesAreKeptEncrypted()
	{
		ParameterTreeModel model = new ParameterTreeModel();
		ConnectionDesigner.fill(model);
		int secret = model.indexOfSection("OAuthClientSecret");
		model.setValueAt(secret, "s3cret");
		Object stored = ((ParameterTreeModel.Parameter) model.getNodeAt(secret)).value;
		assertTrue(CryptoUtils.isEncrypted(stored.toString()));
		assertEquals("s3cret", CryptoUtils.decrypt(stored.toString()));
		int folder = model.indexOfSection("FolderId");
		model.setValueAt(folder, "f1");
		assertEquals("f1", ((ParameterTreeModel.Parameter) model.getNodeAt(folder)).value);
		assertTrue(((ParameterTreeModel.Parameter) model.getNodeAt(model.indexOfSection("SkipHiddenSheets"))).isBooleanType());
	}
}
