/*
 * Writes a document of two linear scales that share one bold label template to SVG and reads it
 * back. The checks show that the shared template is written only once, that after reading both
 * scales again share a single template that is still bold, and that the document holds just the
 * two scales.
 */
package com.elvivan.jgo.instruments;

import static org.junit.jupiter.api.Assertions.*;

import com.elvivan.jgo.CreditsDialogCloser;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoText;
import com.elvivan.jgo.svg.DefaultDocument;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class ScaleSVGTest
{
  @Test
  void sharedLabelTemplateIsWrittenOnceAndReadOutsideTheDocument()
  {
    CreditsDialogCloser.install();
    JGoDocument doc = new JGoDocument();
    JGoText template = new JGoText();
    template.setBold(true);
    for (int i = 0; i < 2; i++) {
      GraduatedScaleLinear scale = new GraduatedScaleLinear();
      scale.setLabelTemplate(template);
      doc.addObjectAtTail(scale);
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new DefaultDocument().SVGWriteDoc(out, doc);
    // Splitting gives one more piece than the marker's occurrences, hence the minus 1.
    assertEquals(1, out.toString().split("embeddedlabeltemplate").length - 1);

    JGoDocument copy = new JGoDocument();
    new DefaultDocument().SVGReadDoc(new ByteArrayInputStream(out.toByteArray()), copy);
    // The template comes back as a property of the scales, not as a third document object.
    assertEquals(2, copy.getNumObjects());
    GraduatedScaleLinear first = (GraduatedScaleLinear)copy.getObjectAtPos(copy.getFirstObjectPos());
    GraduatedScaleLinear second = (GraduatedScaleLinear)copy.getObjectAtPos(copy.getNextObjectPosAtTop(copy.getFirstObjectPos()));
    assertTrue(first.getLabelTemplate().isBold());
    assertSame(first.getLabelTemplate(), second.getLabelTemplate());
  }
}
