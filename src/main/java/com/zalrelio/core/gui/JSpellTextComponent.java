/*
 * Declares a text holder's contract: its frame, AWT component, text, range selection and text
 * replacement.
 */
package com.zalrelio.core.gui;

import java.awt.Frame;
import java.awt.TextComponent;

public interface JSpellTextComponent
{
    Frame getFrame();
    String getText();
    TextComponent getTextComponent();
    void select(int initialIndex, int lastIndex);
    void deselect();	
    void setText(String word);
}
