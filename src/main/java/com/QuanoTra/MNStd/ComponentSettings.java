package com.QuanoTra.MNStd;

/**
 * The settings of a registered component.
 */
public class ComponentSettings {
}
