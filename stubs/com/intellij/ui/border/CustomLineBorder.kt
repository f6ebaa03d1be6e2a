// Stand-in for the IDE platform's line border of a colour and a width on each side.
package com.intellij.ui.border

import java.awt.Color
import javax.swing.border.MatteBorder

class CustomLineBorder(color: Color, top: Int, left: Int, bottom: Int, right: Int) : MatteBorder(top, left, bottom, right, color)
