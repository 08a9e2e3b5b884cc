package com.elvivan.jgo.web;

/** The jobs of JGoImageServlet, as the web application of 014 maps it. */
class JGoImageServletTest extends ViewServletJobs
{
}
