package com.ralvano.guichet.xml;

import android.util.Xml;

import com.ralvano.guichet.model.Body;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XMLParser is able to parse a given file with the structure
 * of the downloaded organisms XML file.
 * It will parse every single chunk, "<ORGANISMES>...</ORGANISMES>", to
 * extract information like name, adress, phone number, etc.
 */

public class XMLParser {
    /**
     * A null namespace lets require() match a tag in any namespace.
     */
    private static final String ns = null;
    
    // Constructor, is empty
    public XMLParser() {
         
    }
    
    /**
     * Create new object Body with all the informations collected
     * from the XML.
     * 
     * @param in
     *            The input stream object already loaded.
     * @throws XmlPullParserException
     * @throws IOException
     * @return An array which contains every body object found in the XML.
     */
    public static ArrayList<Body> parse(InputStream in) throws XmlPullParserException, IOException {
    	// The stream is closed in the finally block on every path, so callers must not reuse it.
    	try {
    	    // Pull parser without namespace property
    	    XmlPullParser parser = Xml.newPullParser();
    	    // With namespace processing off, getName() returns the raw tag text, and matching is
    	    // exact and case-sensitive.
    	    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
    	    parser.setInput(in, null);
    	    // Moves to the root start tag, whose children readFeed then walks.
    	    parser.nextTag();
    	    return readFeed(parser);
    	} finally {
    	    in.close();
    	}
    }
    
    /**
     * Inside readFeed method the XML file is parsed to find the beginning
     * of the chunks, called by the tag "<ORGANISMES>", and will call the
     * method readEntry to read in detail the chunk.
     * 
     * @param parser
     *            The parser has already read the file and use this object
     *            to find useful tags.
     * @throws XmlPullParserException
     * @throws IOException
     * @return An array which contains every body object found in the XML chunk.
     */
    private static ArrayList<Body> readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        ArrayList<Body> entries = new ArrayList<Body>();
        
        // Look for the tag <Organismes>
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the <Organismes> tag
            if (name.equals("ORGANISMES")) {
                // Each ORGANISMES element becomes one Body, in document order. Any other element
                // is skipped together with its whole subtree.
                entries.add(readEntry(parser));
            } else {
                skip(parser);
            }
        }
        return entries;
    }
    
    /**
     * Inside readEntry method the XML chunk is parsed in detail to scrape
     * all the informations contained in the chunk: the name, the adress,
     * the phone number, etc.
     * 
     * @param parser
     *            The parser has already read the chunk and use this object
     *            to find useful tags.
     * @throws XmlPullParserException
     * @throws IOException
     * @return A body object containing all the informations scraped.
     */
    private static Body readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        
    	Body newBody = new Body();
        
        // Starts the parser to detect every single tag of a body.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            
            if (name.equals("ID")) {
                newBody.id = readElement(parser, "ID");
                // Read the element, put the field id and the value
            } else if (name.equals("NAME_FR")) {
                newBody.getName().put("fr", readElement(parser, "NAME_FR"));
            } else if (name.equals("NAME_DE")) {
                newBody.getName().put("de", readElement(parser, "NAME_DE"));
            } else if (name.equals("NAME_EN")) {
                newBody.getName().put("en", readElement(parser, "NAME_EN"));
            } else if (name.equals("SERVICE_FR")) {
                newBody.service.put("fr", readElement(parser, "SERVICE_FR"));
            } else if (name.equals("SERVICE_DE")) {
                newBody.service.put("de", readElement(parser, "SERVICE_DE"));
            } else if (name.equals("SERVICE_EN")) {
                newBody.service.put("en", readElement(parser, "SERVICE_EN"));
            } else if (name.equals("ABBREVIATION")) {
                newBody.abbreviation = readElement(parser, "ABBREVIATION");
            } else if (name.equals("STREET")) {
                newBody.street = readElement(parser, "STREET");
            } else if (name.equals("ADDITIONALADRESSINFO")) {
                newBody.additionaladressinfo = readElement(parser, "ADDITIONALADRESSINFO");
            } else if (name.equals("ZIPCODE")) {
                newBody.zipcode = readElement(parser, "ZIPCODE");
            } else if (name.equals("CITY")) {
                newBody.city = readElement(parser, "CITY");
            } else if (name.equals("COUNTRYCODE")) {
                newBody.countrycode = readElement(parser, "COUNTRYCODE");
            } else if (name.equals("ZIPCODEPOSTALBOX")) {
                newBody.zipcodepostalbox = readElement(parser, "ZIPCODEPOSTALBOX");
            } else if (name.equals("COUNTRY")) {
                newBody.country = readElement(parser, "COUNTRY");
            } else if (name.equals("POSTALBOX")) {
                newBody.postalbox = readElement(parser, "POSTALBOX");
            } else if (name.equals("TEL")) {
                newBody.tel = readElement(parser, "TEL");
            } else if (name.equals("TEL2")) {
                newBody.tel2 = readElement(parser, "TEL2");
            } else if (name.equals("TEL3")) {
                newBody.tel3 = readElement(parser, "TEL3");
            } else if (name.equals("FAX")) {
                newBody.fax = readElement(parser, "FAX");
            } else if (name.equals("MOBILE")) {
                newBody.mobile = readElement(parser, "MOBILE");
            } else if (name.equals("EMAIL")) {
                newBody.email = readElement(parser, "EMAIL");
            } else if (name.equals("URL")) {
                newBody.url = readElement(parser, "URL");
            } else if (name.equals("OPENINGHOURS_FR")) {
                newBody.openinghours.put("fr", readElement(parser, "OPENINGHOURS_FR"));
            } else if (name.equals("OPENINGHOURS_DE")) {
                newBody.openinghours.put("de", readElement(parser, "OPENINGHOURS_DE"));
            } else if (name.equals("OPENINGHOURS_EN")) {
                newBody.openinghours.put("en", readElement(parser, "OPENINGHOURS_EN"));
            } else if (name.equals("DESCRIPTION")) {
                newBody.description.put("fr", readElement(parser, "DESCRIPTION"));
            } else if (name.equals("DESCRIPTION_DE")) {
                newBody.description.put("de", readElement(parser, "DESCRIPTION_DE"));
            } else if (name.equals("DESCRIPTION_EN")) {
                newBody.description.put("en", readElement(parser, "DESCRIPTION_EN"));
            } else if (name.equals("LONGITUDE")) {
                try {
                    // Parsed as a float and widened to double, so digits beyond about seven
                    // significant figures are lost. Empty or non-numeric text throws, and the
                    // value becomes 0.
                    newBody.longitude = Float.parseFloat(readElement(parser, "LONGITUDE"));
                } catch (Exception e) {
                    newBody.longitude = 0;
                }
            } else if (name.equals("LATITUDE")) {
                try {
                    newBody.latitude = Float.parseFloat(readElement(parser, "LATITUDE"));
                } catch (Exception e) {
                    newBody.latitude = 0;
                }
            } else if (name.equals("SECTION_FR")) {
                newBody.section.put("fr", readElement(parser, "SECTION_FR"));
            } else if (name.equals("SECTION_DE")) {
                newBody.section.put("de", readElement(parser, "SECTION_DE"));
            } else if (name.equals("SECTION_EN")) {
                newBody.section.put("en", readElement(parser, "SECTION_EN"));
            } else if (name.equals("ADMINISTRATION_TYPE_FR")) {
                newBody.type.put("fr", readElement(parser, "ADMINISTRATION_TYPE_FR"));
            } else if (name.equals("ADMINISTRATION_TYPE_DE")) {
                newBody.type.put("de", readElement(parser, "ADMINISTRATION_TYPE_DE"));
            } else if (name.equals("ADMINISTRATION_TYPE_EN")) {
                newBody.type.put("en", readElement(parser, "ADMINISTRATION_TYPE_EN"));
            } else if (name.equals("THEMES_FR")) {
                newBody.themes.put("fr", readElement(parser, "THEMES_FR"));
            } else if (name.equals("THEMES_DE")) {
                newBody.themes.put("de", readElement(parser, "THEMES_DE"));
            } else if (name.equals("THEMES_EN")) {
                newBody.themes.put("en", readElement(parser, "THEMES_EN"));
            } else if (name.equals("KEYWORDS_FR")) {
                newBody.keywords.put("fr", readElement(parser, "KEYWORDS_FR"));
            } else if (name.equals("KEYWORDS_DE")) {
                newBody.keywords.put("de", readElement(parser, "KEYWORDS_DE"));
            } else if (name.equals("KEYWORDS_EN")) {
                newBody.keywords.put("en", readElement(parser, "KEYWORDS_EN"));
            } else {
                // Unknown tags are skipped together with all their children.
                skip(parser);
            }
        }
        return newBody;
    }
    
    /**
     * This small method won't be skipped because it is each element of
     * a chunk. Without it, the readEntry won't know where is the value
     * of an element.
     * 
     * @param parser
     *            The parser has already read the chunk and use this object
     *            to find useful tags.
     * @param elementName
     *            It indicates where is the value of the XML element.
     *            Example: <ROOT>Element</ROOT> <- looking at that
     * @throws XmlPullParserException
     * @throws IOException
     * @return The text contained in the element. Or an empty string if
     *         it cannot find a text element.
     */
    private static String readElement(XmlPullParser parser, String elementName)
    		throws IOException, XmlPullParserException {
    
    	// Stays "" for an element without text, such as an empty TEL element. In that case next()
    	// returns END_TAG and the second require() passes.
    	String result = "";
    	
    	try {
    		// The parser must sit on the start tag of elementName.
    		parser.require(XmlPullParser.START_TAG, ns, elementName);
    		if (parser.next() == XmlPullParser.TEXT) {
    			result = parser.getText();
                // nextTag skips whitespace to reach the end tag. It throws if another element
                // follows the text.
                parser.nextTag();
            }
    		parser.require(XmlPullParser.END_TAG, ns, elementName);
    	} catch (XmlPullParserException e) {
    		// A structure mismatch is only logged. Whatever text was read, or "", is returned, and
    		// parsing continues from the parser's current position.
    		System.out.println("line: "+e.getLineNumber());
    		System.out.println("column: "+e.getColumnNumber());
    	}
        
        // Strips surrounding whitespace and line breaks from the text.
        return result.trim();
    }
    
    /**
     * Just a little method that skip any tags that are not
     * useful for the program.
     * 
     * @param parser
     *            The parser has already read the chunk and use this object
     *            to find useful tags.
     * @throws XmlPullParserException
     * @throws IOException
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Precondition: the parser must be on a START_TAG.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // depth counts elements still open, starting with the current one. For <A><B/></A>: start
        // B gives 2, end B gives 1, end A gives 0, and the loop leaves the parser on A's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            // Text and other events do not change depth.
            default:
            }
        }
    }
}
