package com.ralvano.guichet.model;

/**
 * Details holder stores a couple of string to display
 * the details of a body in an item view
 */

public class DetailsHolder {
    public String key;
    public String value;

    /**
     * Stores the label and its text exactly as given. Neither value is checked.
     */
    public DetailsHolder(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
