/*
 * Holds the workout name typed into the adapter's header row, apart from the recycled EditText
 * that edits it.
 */
package com.quatania.timerv2;

public class CustomAdapterHeader {
    private String m_editTextString;

    public CustomAdapterHeader(String editTextString) {
        m_editTextString = editTextString;
    }

    public void setText(String text) {
        m_editTextString = text;
    }

    public String getText() {
        return m_editTextString;
    }
}
