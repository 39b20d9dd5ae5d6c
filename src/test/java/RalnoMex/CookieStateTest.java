package RalnoMex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class CookieStateTest
{
	static String text(Object block)
	{
		DataBlock data = (DataBlock) block;
		return new String(data.getData(), 0, data.getLength());
	}

	static CookieData cookie(String text)
	{
		CookieData cookie = new CookieData();
		cookie.setData(text.getBytes(), text.length());
		return cookie;
	}

	@Test
	void aCopyKeepsItsOwnHeaderAndCookies() throws Exception
	{
		CookieState state = new CookieState();
		HeaderData header = new HeaderData();
		header.setData("Host: a.example".getBytes(), 15);
		state.setHeader(header);
		CookieData sid = cookie("sid=1");
		state.addCookie(sid);

		CookieState copy = (CookieState) state.clone();
		state.getHeader().setData("Host: b.example".getBytes(), 15);
		sid.getData()[4] = '2';
		state.addCookie(cookie("lang=en"));

		Vector cookies = new Vector();
		copy.copyCookiesTo(cookies);
		assertEquals(1, cookies.size());
		assertEquals("sid=1", text(cookies.get(0)));
		assertEquals("Host: a.example", text(copy.getHeader()));
		cookies.clear();
		state.copyCookiesTo(cookies);
		assertEquals("sid=2", text(cookies.get(0)));
	}
}
