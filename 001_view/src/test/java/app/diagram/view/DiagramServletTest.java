package app.diagram.view;

import com.elvivan.jgo.web.ViewServletJobs;

/** The jobs of DiagramServlet, as the web application of 001 maps it. */
class DiagramServletTest extends ViewServletJobs
{
}
