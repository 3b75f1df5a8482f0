package org.ta.easy.autocomplete;

/** The address search's parts. */
public interface iAutoComplete {
    /** What drives an address search screen. */
    interface Presenter {
    }
}
