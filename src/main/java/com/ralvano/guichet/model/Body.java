package com.ralvano.guichet.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Object that will contains all the required information to store in database
 * extracted from the downloaded XML file.
 */

public class Body implements Serializable {
    /**
     * Every String field except id and tel4 starts as "", so an element absent from the XML reads
     * as empty rather than null. Map fields hold the keys "fr", "de" and "en" only for the
     * elements actually present.
     */
    public String id; // Identifier of the body
    public String tel4;
    private Map<String, String> name = new HashMap<>(); // Name of the body (can be multilingual)
    public Map<String, String> service = new HashMap<>();  // Service provided by the body
    public String abbreviation = ""; // Shortened form of the body name
    public String street = ""; // Street of the body address
    public String street_additional = "";
    public String additionaladressinfo = ""; // Additional address information of the body address
    public String zipcode = ""; // Zipcode of the body address
    public String city = ""; // City of the body address
    public String countrycode = ""; // Country code ofthe body address
    public String zipcodepostalbox = ""; // Zipcode of the body postal box address
    public String country = ""; // Country of the body address
    public String postalbox = ""; // Address of the body postal box
    public String tel = ""; // Telephone number of the body
    public String tel2 = ""; // Telephone number (backup) of the body
    public String tel3 = ""; // Telephone number (backup) of the body
    public String fax = ""; // Fax number of the body
    public String mobile = ""; // Mobile phone number of the body
    public String email = ""; // Email address of the body
    public String url = ""; // Website URL of the body
    public Map<String, String> openinghours = new HashMap<>(); // Office opening hours
    public Map<String, String> description = new HashMap<>(); // Description of the body
    public double longitude = 0; // Longitude value of the body
    public double latitude = 0; // Latitude value of the body
    public Map<String, String> type = new HashMap<>(); // Type of body
    public Map<String, String> section = new HashMap<>(); // Service section of the body (administration)
    public Map<String, String> themes = new HashMap<>(); // Theme attached to the body
    public Map<String, String> keywords = new HashMap<>(); // Keywords attached to the body
    public double distance = 0; // Distance between device location and the body address (not from XML)
    public int bookmarked = 0; // Flag to tell if the body is bookmarked or not

    // Get the full address of the body
    public String getAddress(Boolean isHTML) {
        // isHTML must not be null, because unboxing a null Boolean throws NullPointerException.
        // The line break is always added, so an empty street gives a result that starts with the
        // break. Example: street "Rue A", zipcode "1000", city "B" gives "Rue A\n1000 B".
        String address = "";
        
        if(street != null) {address += street;}
        if(isHTML) {address += "<br />";} else {address += "\n";}
        
        // zipcode is a String, so adding ' ' concatenates a space instead of doing char
        // arithmetic.
        address += zipcode+' '+city;
        
        return address;
    }

    // Get the names in every language
    public Map<String, String> getName() {
        // Returns the live map, not a copy. XMLParser fills the names through this getter.
        return name;
    }

    // Get the name from a specific language
    public String getName(String lang) {
        // Falls back to "fr" when the requested language is missing or empty. The result is null
        // when "fr" is also absent.
        return (name.get(lang) != null && !name.get(lang).isEmpty())  ? name.get(lang) : name.get("fr");
    }

    // Get the service from a specific language <key, value>
    public String getService(String lang) {
        // Uses the same French fallback as getName(String).
        return (service.get(lang) != null && !service.get(lang).isEmpty())  ? service.get(lang) : service.get("fr");
    }

    // Get the description from a specific language <key, value>
    public String getDescription(String lang) {
        return (description.get(lang) != null && !description.get(lang).isEmpty())  ? description.get(lang) : description.get("fr");
    }

}
