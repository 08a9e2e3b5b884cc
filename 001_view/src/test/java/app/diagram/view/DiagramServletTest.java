package app.diagram.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elvivan.jgo.web.ViewServletJobs;
import com.elvivan.jgo.web.WebAppServer;

import org.junit.jupiter.api.Test;

/** The jobs of DiagramServlet, as the web application of 001 maps it. */
class DiagramServletTest extends ViewServletJobs
{
  @Test
  void viewDataOfANameThatIsNoIdentifierIsRefused() throws Exception
  {
    WebAppServer.Browser b = new WebAppServer.Browser();
    b.image("view?GoView=a-b");
    assertEquals("", new String(b.get("view?GoViewData=a-b").body()));
  }
}
