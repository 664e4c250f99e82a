/*
 * Checks the parsing helpers without starting the program: OptionPicker's HTML parser and its
 * splitting of inline pictures, Props' line format, and TextRenderer's tidying of labels and
 * entities. The timeout turns a parse that never ends into a failure.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ParserTest {

    @Test(timeout = 10000)
    public void attributesEscapesSelfClosingAndBlocks() {
        // Text before body is dropped and body is the only top-level tag. In the href,
        // backslash-quote becomes a quote and a double backslash a single one: x\"y\\z reads as
        // x"y\z.
        HtmlTag[] tags = OptionPicker.parseHtml(OptionPicker.wrapBody(
                "junk<body><a href=\"x\\\"y\\\\z\" action=\"Go\">link</a><br/><foo>kept</foo><img src=\"1\"/>"
                + "<table><tr><td><p>in</p></td></tr></table><input name=\"n\">tail</body>"));
        assertEquals(1, tags.length);
        HtmlTag[] body = tags[0].getChildren();
        assertEquals("a", body[0].name);
        assertEquals("x\"y\\z", body[0].getAttribute("href"));
        assertEquals("link", body[0].getText());
        assertEquals("br", body[1].name);
        // an unknown tag stays in the text
        assertEquals("p", body[2].name);
        assertEquals("<foo>kept</foo>", body[2].getText());
        assertEquals("img", body[3].name);
        assertEquals("1", body[3].getAttribute("src"));
        // The table's first child is the row, the row's first child is the cell, and the cell's
        // paragraph holds the text in.
        HtmlTag td = body[4].getChildren()[0].getChildren()[0];
        assertEquals("td", td.name);
        assertEquals("in", td.getChildren()[0].getText());
        // an element without a closing tag leaves no '>' in the text after it
        assertEquals("input", body[5].name);
        assertEquals("tail", body[6].getText());
        // a br left open at the end closes the markup instead of parsing it again and again
        tags = OptionPicker.parseHtml("a<br");
        // The stray text and the unclosed br make two tags.
        assertEquals(2, tags.length);
        assertEquals("br", tags[1].name);
    }

    @Test
    public void inlinePicturesSplitParagraphText() {
        Vector v = new Vector();
        // A picture inside paragraph text splits it into three items: the text before, an a tag
        // with image=1 carrying the src, and the text after with its leading space. With the last
        // argument false, plain text stays one item.
        OptionPicker.parseText("Hi <img src=\"55\"> there", v, true);
        assertEquals(3, v.size());
        HtmlTag img = (HtmlTag) v.elementAt(1);
        assertEquals("a", img.name);
        assertEquals("1", img.getAttribute("image"));
        assertEquals("55", img.getAttribute("src"));
        assertEquals(" there", ((HtmlTag) v.elementAt(2)).getText());
        v.removeAllElements();
        OptionPicker.parseText("plain", v, false);
        assertEquals(1, v.size());
    }

    @Test
    public void propsReadLinesWithTerminatorsAndIgnoreKeyCase() {
        // Keys match regardless of case, a missing int key gives -1, and lost=1, which follows the
        // line without an equals sign, is expected to read as null.
        Props p = new Props("Type=5;\r\n   \r\nText=Hello World;\r\nalign=1,2,3;\r\nno equals here\r\nlost=1;\r\n");
        assertEquals(5, p.getIntValue("TYPE"));
        assertEquals("Hello World", p.getValue("text"));
        assertEquals(-1, p.getIntValue("missing"));
        assertNull(p.getValue("lost"));
        // Splits the comma list into ints; null input gives null.
        int[] list = Props.parseIntList(p.getValue("align"));
        assertEquals(3, list[2]);
        assertNull(Props.parseIntList(null));
    }

    @Test
    public void labelsAndOptionTextsAreTidied() {
        // Runs of whitespace, line breaks included, collapse to one space and both ends are
        // trimmed.
        assertEquals("a b", TextRenderer.normalize("  a \r\n  b "));
        assertNull(TextRenderer.normalize(null));
        // The lt, gt, amp and quot entities turn into their characters.
        assertEquals("<x> & \"y\"", TextRenderer.convert("&lt;x&gt; &amp; &quot;y&quot;"));
    }
}
