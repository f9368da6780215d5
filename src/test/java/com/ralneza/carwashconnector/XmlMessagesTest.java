/*
 * Checks the app's XML message classes without a server. Each incoming parser is fed a good reply,
 * an error reply and text that does not parse. Its getters are joined into one string so that a
 * single assertEquals covers many fields. Outgoing builders are compared after body strips the XML
 * declaration, and the last test checks Persistence's encrypted password round trip. Robolectric
 * supplies the application context that Persistence and the string resources need.
 */
package com.ralneza.carwashconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralneza.carwashconnector.xml.CheckCodeIncomingXMLParser;
import com.ralneza.carwashconnector.xml.CodeHistoryRecord;
import com.ralneza.carwashconnector.xml.CodeTypeListIncomingXMLParser;
import com.ralneza.carwashconnector.xml.DeregisterCardOutgoingXML;
import com.ralneza.carwashconnector.xml.DeregisterCardIncomingXMLParser;
import com.ralneza.carwashconnector.xml.GetPromotionsIncomingXMLParser;
import com.ralneza.carwashconnector.xml.GetSiteListOutgoingXML;
import com.ralneza.carwashconnector.xml.ReplacementCodeIncomingXMLParser;
import com.ralneza.carwashconnector.xml.SignInIncomingXMLParser;
import com.ralneza.carwashconnector.xml.SiteListIncomingXMLParser;
import com.ralneza.carwashconnector.xml.VerifyCodeIncomingXMLParser;
import com.ralneza.carwashconnector.xml.VerifyCodeOutgoingXML;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The XML messages of the mobile cloud server and Persistence's encrypted password.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlMessagesTest {
    /**
     * An error reply whose text, codeNotFound, is what getErrorMsg must return.
     */
    private static final String ERROR = "<mobile><error>codeNotFound</error></mobile>";
    /**
     * Unclosed elements: every parser given this must report no success and an empty message.
     */
    private static final String BAD = "<mobile><code>";

    @Test
    public void webcodeParsersReadRepliesErrorsAndBadText() {
        CheckCodeIncomingXMLParser check = new CheckCodeIncomingXMLParser("<mobile><code><codeNumber>111</codeNumber>"
                + "<status>codeGood</status><codeTypeId>7</codeTypeId><email>null</email>"
                + "<progress><unit>quantity</unit><remaining>3</remaining></progress><permittedProducts><product>"
                + "<name>Super</name><productID>2</productID><quantity>1</quantity><balance>4.5</balance></product>"
                + "</permittedProducts><activeBonuses><bonus><userMessage></userMessage></bonus>"
                + "<bonus><userMessage>Free wash</userMessage></bonus></activeBonuses></code></mobile>");
        assertTrue(check.isSuccess() && check.getCode().isAValidCode());
        // Trace: the email element holds the text null, which comes back as an empty field.
        // Remaining 3 with unit quantity reads as "3 washes". The default product is Super, id 2,
        // balance 4.5. The bonus with an empty userMessage is passed over, so Free wash is
        // returned.
        assertEquals("111|7||3 washes|Super 2 4.5|Free wash", check.getCode().getCodeNumber() + "|"
                + check.getCode().getCodeTypeId() + "|" + check.getCode().getEmail() + "|"
                + check.getCode().getRemaining() + " " + check.getCode().getUnitFriendlyName() + "|"
                + check.getCode().getDefaultProduct().getName() + " " + check.getCode().getDefaultProduct().getProductID()
                + " " + check.getCode().getDefaultProduct().getBalance() + "|" + check.getCode().getBonusUserMessage());

        VerifyCodeIncomingXMLParser verify = new VerifyCodeIncomingXMLParser("<mobile><code><activeBonuses><bonus>"
                + "<id>5</id><description>Double</description><userMessage>Hi</userMessage></bonus></activeBonuses>"
                + "<codeHistory><record><action>washUsed</action><site><description>Main St</description><id>9</id>"
                + "</site><Date><year>2020</year><month>3</month><day>4</day><hour>10</hour><minute>5</minute>"
                + "<second>6</second></Date><peakInfo><onPeak/></peakInfo></record></codeHistory></code></mobile>");
        CodeHistoryRecord record = verify.getCodeHistory().get(0);
        Calendar date = Calendar.getInstance();
        date.setTime(record.getDate());
        assertTrue(verify.isSuccess());
        // The onPeak element reads as peak type 1. The reply's month 3 comes out as Calendar.MONTH
        // 2, because Calendar counts months from 0; so the parser turns the reply's one-based
        // month into a correct date.
        assertEquals("5 Hi|washUsed Main St 9 1|2020-2-4", verify.getActiveBonuses().get(0).getId() + " "
                + verify.getActiveBonuses().get(0).getUserMessage() + "|" + record.getAction() + " "
                + record.getSiteDescription() + " " + record.getSiteId() + " " + record.getPeakType() + "|"
                + date.get(Calendar.YEAR) + "-" + date.get(Calendar.MONTH) + "-" + date.get(Calendar.DAY_OF_MONTH));

        ReplacementCodeIncomingXMLParser replacement = new ReplacementCodeIncomingXMLParser("<mobile><code>22222</code></mobile>");
        assertTrue(replacement.isSuccess() && replacement.getCode().equals("22222"));
        // A lone success element is enough for the deregister parser to report success.
        assertTrue(new DeregisterCardIncomingXMLParser("<mobile><success/></mobile>").isSuccess());
        GetPromotionsIncomingXMLParser promotions = new GetPromotionsIncomingXMLParser("<mobile><mobilePromotionList>"
                + "<mobilePromotion><id>4</id><title>Spring</title><body>Half price</body></mobilePromotion>"
                + "</mobilePromotionList></mobile>");
        assertTrue(promotions.isSuccess());
        assertEquals("Spring", promotions.getMobilePromotionList().get(0).getTitle());

        // An error reply carries its text; text that does not parse fails with no message.
        for (String reply : new String[] {ERROR, BAD}) {
            // == compares references, and this works because the loop runs over the constants
            // themselves. For BAD the expected message is empty.
            String message = reply == ERROR ? "codeNotFound" : "";
            CheckCodeIncomingXMLParser c = new CheckCodeIncomingXMLParser(reply);
            VerifyCodeIncomingXMLParser v = new VerifyCodeIncomingXMLParser(reply);
            ReplacementCodeIncomingXMLParser r = new ReplacementCodeIncomingXMLParser(reply);
            DeregisterCardIncomingXMLParser d = new DeregisterCardIncomingXMLParser(reply);
            GetPromotionsIncomingXMLParser p = new GetPromotionsIncomingXMLParser(reply);
            assertFalse(c.isSuccess() || v.isSuccess() || r.isSuccess() || d.isSuccess() || p.isSuccess());
            // All five messages are joined so one assert checks them: codeNotFound five times for
            // ERROR, an empty string for BAD.
            assertEquals(message + message + message + message + message,
                    c.getErrorMsg() + v.getErrorMsg() + r.getErrorMsg() + d.getErrorMsg() + p.getErrorMsg());
            // Even when parsing fails, getCode returns an object, not null, and that object is not
            // a valid code.
            assertFalse(c.getCode().isAValidCode());
        }
    }

    @Test
    public void mobileCloudParserReadsSuccessAndError() {
        SignInIncomingXMLParser signIn = new SignInIncomingXMLParser("<mobile><success/><card><cardNumber>1</cardNumber>"
                + "</card><card><cardNumber>2</cardNumber></card></mobile>");
        assertTrue(signIn.isSuccess());
        // With two card elements, the last one read, 2, is the one kept.
        assertEquals("2", signIn.getCardNumber());
        signIn = new SignInIncomingXMLParser(ERROR);
        assertFalse(signIn.isSuccess());
        // The card number is an empty string rather than null; a null would have joined as the
        // text null.
        assertEquals("codeNotFound|", signIn.getErrorMsg() + "|" + signIn.getCardNumber());
        // Text that does not parse fails with no message; an indented reply reads as a compact one.
        signIn = new SignInIncomingXMLParser(BAD);
        assertFalse(signIn.isSuccess());
        assertEquals("|", signIn.getErrorMsg() + "|" + signIn.getCardNumber());
        // Whitespace text between elements must be skipped, so indenting does not change what is
        // read.
        signIn = new SignInIncomingXMLParser("<mobile>\n  <success/>\n  <card><cardNumber>3</cardNumber></card>\n</mobile>");
        assertTrue(signIn.isSuccess());
        assertEquals("3", signIn.getCardNumber());
    }

    @Test
    public void listParsersReadItemsAndNothingFromErrorsOrBadText() {
        CodeTypeListIncomingXMLParser types = new CodeTypeListIncomingXMLParser("<mobile><codeTypeList><codeType>"
                + "<name>Monthly</name><codeTypeId>7</codeTypeId><allowedProducts><product><name>Super</name>"
                + "<code>2</code></product></allowedProducts></codeType></codeTypeList></mobile>");
        assertEquals("Monthly", types.getNameById(7));
        // The product id comes from the product's code element, here 2.
        assertEquals("2 P F N 0", types.getCodeTypes().get(0).getAllowedProducts().get(0).getProductID() + " "
                + types.getCodeTypes().get(0).getAllowedProducts().get(0).getFriendlyName());
        // Both the indenting and the comment node inside codeType must be skipped for id 7 to
        // still map to Monthly.
        types = new CodeTypeListIncomingXMLParser("<mobile>\n <codeTypeList>\n  <codeType>\n   <!-- monthly -->\n"
                + "   <name>Monthly</name>\n   <codeTypeId>7</codeTypeId>\n  </codeType>\n </codeTypeList>\n</mobile>");
        assertEquals("Monthly", types.getNameById(7));
        // The site list sits inside an OK element, and the address fields come from the nested
        // address element.
        SiteListIncomingXMLParser sites = new SiteListIncomingXMLParser("<mobile><OK><siteList><site><notes>Open 24h"
                + "</notes><address><address1>1 Main St</address1><latitude>51.5</latitude><longitude>-0.1</longitude>"
                + "</address></site></siteList></OK></mobile>");
        assertEquals("Open 24h 1 Main St 51.5 -0.1", sites.getSites().get(0).getNotes() + " "
                + sites.getSites().get(0).getAddress1() + " " + sites.getSites().get(0).getLatitude() + " "
                + sites.getSites().get(0).getLongitude());

        // Error and unparseable replies give empty lists, which the tests read without a null
        // check.
        for (String reply : new String[] {ERROR, BAD}) {
            assertTrue(new CodeTypeListIncomingXMLParser(reply).getCodeTypes().isEmpty());
            assertTrue(new SiteListIncomingXMLParser(reply).getSites().isEmpty());
        }
    }

    @Test
    public void buildersWriteTheRequestOfEachBase() {
        // The date element depends on the clock, so it is replaced with D before comparing.
        // verifyCode sits in a webcode element with the credentials after it, deregisterCard puts
        // them under parameters, and getSiteList is wrapped in cortex.
        assertEquals("<mobile><webcode><command>verifyCode</command><codeNumber>111</codeNumber></webcode><date>D</date>"
                + "<email>a@b.c</email><password>pw</password></mobile>",
                body(new VerifyCodeOutgoingXML("a@b.c", "pw", "111").toString()).replaceAll("<date>[^<]+</date>", "<date>D</date>"));
        assertEquals("<mobile><command>deregisterCard</command><parameters><email>a@b.c</email><password>pw</password>"
                + "<cardNumber>111</cardNumber></parameters></mobile>",
                body(new DeregisterCardOutgoingXML("a@b.c", "pw", "111").toString()));
        assertEquals("<mobile><cortex><command>getSiteList</command></cortex></mobile>",
                body(new GetSiteListOutgoingXML().toString()));
    }

    @Test
    public void passwordIsStoredEncrypted() {
        Context context = RuntimeEnvironment.getApplication();
        Persistence.setPasswordInPreferences(context, "washme123");
        // Reads the raw preference under the password key, bypassing the decryption that
        // getPasswordFromPreferences applies.
        String stored = Persistence.getAccountPreferences(context).getString(context.getString(R.string.password), "");
        assertNotEquals("washme123", stored);
        assertFalse(stored.isEmpty());
        assertEquals("washme123", Persistence.getPasswordFromPreferences(context));
    }

    /** The document without its XML declaration. */
    private static String body(String xml) {
        assertTrue(xml.startsWith("<?xml"));
        // The first ?> ends the declaration, and +2 skips past its two characters.
        return xml.substring(xml.indexOf("?>") + 2);
    }
}
