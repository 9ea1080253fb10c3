package com.QuanoTra.MNStd;

/**
 * A sub menu.
 */
public class SubMenuBuilder extends MenuBuilder {
}
