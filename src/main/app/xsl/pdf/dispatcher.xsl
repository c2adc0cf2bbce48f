<?xml version="1.0" encoding="UTF-8"?>
<!-- NodePane's live preview of a PDF project's page: the HTML page serves -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="../html/dispatcher.xsl"/>
</xsl:stylesheet>
