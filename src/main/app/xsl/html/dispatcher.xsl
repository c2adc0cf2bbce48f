<?xml version="1.0" encoding="UTF-8"?>
<!--
  One HTML page from Node.toXml(). Plain HTML 3.2 with a little inline CSS,
  so that the Swing preview pane shows it as a browser does.
  PREVIEW set: pictures by their file URL, no <head> (Swing's parser stops at
  the content-type META that a <head> brings) and no navigation.
  Otherwise: pictures relative to the export folder, links to the previous and
  next page, and a refresh to the next page after autonext seconds.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <!-- US-ASCII: every other character is written as a character reference -->
  <xsl:output method="html" encoding="US-ASCII"/>

  <xsl:variable name="x" select="/node/extra"/>
  <xsl:variable name="preview" select="string($x/PREVIEW) != ''"/>
  <xsl:variable name="order" select="number(/node/@order)"/>
  <xsl:variable name="max" select="number(/node/@maxOrder)"/>
  <xsl:variable name="loop" select="/node/project/loopback = 'true'"/>
  <xsl:variable name="layout" select="substring(/node/layout, string-length(/node/layout))"/>
  <xsl:variable name="pic" select="$x/IMAGE_SRC != ''"/>
  <xsl:variable name="txt" select="normalize-space($x/TEXT_SRC) != ''"/>
  <xsl:variable name="size">
    <xsl:value-of select="$x/SIZE"/>
    <xsl:if test="not($x/SIZE)"><xsl:value-of select="/node/project/size"/></xsl:if>
  </xsl:variable>
  <xsl:variable name="prev">
    <xsl:choose>
      <xsl:when test="$order &gt; 1">node<xsl:value-of select="$order - 1"/>.html</xsl:when>
      <xsl:when test="$loop">node<xsl:value-of select="$max"/>.html</xsl:when>
    </xsl:choose>
  </xsl:variable>
  <xsl:variable name="next">
    <xsl:choose>
      <xsl:when test="$order &lt; $max">node<xsl:value-of select="$order + 1"/>.html</xsl:when>
      <xsl:when test="$loop">node1.html</xsl:when>
    </xsl:choose>
  </xsl:variable>

  <xsl:template match="/node">
    <html>
      <xsl:if test="not($preview)">
        <head>
          <title><xsl:value-of select="name"/></title>
          <xsl:if test="$next != '' and project/autonext &gt; 0">
            <meta http-equiv="refresh" content="{project/autonext}; url={$next}"/>
          </xsl:if>
        </head>
      </xsl:if>
      <body>
        <xsl:choose>
          <xsl:when test="$x/BG_IMAGE != ''">
            <xsl:attribute name="background"><xsl:call-template name="url"><xsl:with-param name="path" select="$x/BG_IMAGE"/></xsl:call-template></xsl:attribute>
          </xsl:when>
          <xsl:when test="$x/BG_COLOR != ''">
            <xsl:attribute name="bgcolor"><xsl:value-of select="$x/BG_COLOR"/></xsl:attribute>
          </xsl:when>
        </xsl:choose>
        <xsl:if test="$x/TITLE_NAME != ''">
          <p align="center"><xsl:call-template name="title"/></p>
        </xsl:if>
        <xsl:if test="$pic or $txt">
        <table align="center" border="0" cellpadding="5">
          <xsl:if test="substring-before($size, ' x ') != ''">
            <xsl:attribute name="width"><xsl:value-of select="substring-before($size, ' x ')"/></xsl:attribute>
          </xsl:if>
          <xsl:choose>
            <xsl:when test="$layout = 'L'">
              <tr><xsl:call-template name="picture"/><xsl:call-template name="text"/></tr>
            </xsl:when>
            <xsl:when test="$layout = 'R'">
              <tr><xsl:call-template name="text"/><xsl:call-template name="picture"/></tr>
            </xsl:when>
            <xsl:when test="$layout = 'T'">
              <xsl:if test="$pic"><tr><xsl:call-template name="picture"/></tr></xsl:if>
              <xsl:if test="$txt"><tr><xsl:call-template name="text"/></tr></xsl:if>
            </xsl:when>
            <xsl:otherwise>
              <xsl:if test="$txt"><tr><xsl:call-template name="text"/></tr></xsl:if>
              <xsl:if test="$pic"><tr><xsl:call-template name="picture"/></tr></xsl:if>
            </xsl:otherwise>
          </xsl:choose>
        </table>
        </xsl:if>
        <xsl:if test="not($preview)">
          <p align="{project/navlayout}">
            <xsl:if test="$prev != ''"><a href="{$prev}">&lt;&lt;</a></xsl:if>
            <xsl:text> </xsl:text>
            <xsl:if test="$next != ''"><a href="{$next}">&gt;&gt;</a></xsl:if>
          </p>
        </xsl:if>
        <xsl:if test="isRegistered = 'false'">
          <p align="center"><font color="#808080">CatStudio trial version</font></p>
        </xsl:if>
      </body>
    </html>
  </xsl:template>

  <!-- the title, styled by the TITLE_ keys; TITLE_SIZE is an index into NodePane's sizeList -->
  <xsl:template name="title">
    <span>
      <xsl:attribute name="style">
        <xsl:choose>
          <xsl:when test="$x/TITLE_FONT = 'SansSerif'">font-family: sans-serif; </xsl:when>
          <xsl:when test="$x/TITLE_FONT = 'Monospaced'">font-family: monospace; </xsl:when>
          <xsl:when test="$x/TITLE_FONT = 'Serif'">font-family: serif; </xsl:when>
          <xsl:when test="$x/TITLE_FONT = 'Kai'">font-family: DFKai-SB, KaiTi, AR PL UKai TW, serif; </xsl:when>
        </xsl:choose>
        <xsl:if test="$x/TITLE_SIZE &gt; 0">font-size: <xsl:value-of select="substring-before(substring-after('|1=8|2=10|3=12|4=14|5=16|6=24|7=48|', concat('|', $x/TITLE_SIZE, '=')), '|')"/>pt; </xsl:if>
        <xsl:if test="$x/TITLE_BOLD = 'true'">font-weight: bold; </xsl:if>
        <xsl:if test="$x/TITLE_ITALIC = 'true'">font-style: italic; </xsl:if>
        <xsl:if test="$x/TITLE_UNDERLINE = 'true'">text-decoration: underline; </xsl:if>
        <xsl:if test="$x/TITLE_COLOR != ''">color: <xsl:value-of select="$x/TITLE_COLOR"/>; </xsl:if>
      </xsl:attribute>
      <xsl:value-of select="$x/TITLE_NAME"/>
    </span>
  </xsl:template>

  <xsl:template name="picture">
    <xsl:if test="$pic">
      <td align="center" valign="top">
        <img width="{$x/IMAGE_SRC/@width}" height="{$x/IMAGE_SRC/@height}">
          <xsl:attribute name="src"><xsl:call-template name="url"><xsl:with-param name="path" select="$x/IMAGE_SRC"/></xsl:call-template></xsl:attribute>
        </img>
      </td>
    </xsl:if>
  </xsl:template>

  <!-- the text, its lines kept -->
  <xsl:template name="text">
    <xsl:if test="$txt">
      <td valign="top"><xsl:call-template name="lines"><xsl:with-param name="s" select="string($x/TEXT_SRC)"/></xsl:call-template></td>
    </xsl:if>
  </xsl:template>

  <xsl:template name="lines">
    <xsl:param name="s"/>
    <xsl:choose>
      <xsl:when test="contains($s, '&#10;')">
        <xsl:value-of select="substring-before($s, '&#10;')"/><br/>
        <xsl:call-template name="lines"><xsl:with-param name="s" select="substring-after($s, '&#10;')"/></xsl:call-template>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$s"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- a file's address: its file URL in the preview; in an export, under resource/<prj_id>/ when it is in the project folder -->
  <xsl:template name="url">
    <xsl:param name="path"/>
    <xsl:variable name="prj" select="/node/prj_path"/>
    <xsl:choose>
      <xsl:when test="not($preview) and starts-with($path, $prj)">resource/<xsl:value-of select="/node/@prj_id"/>/<xsl:value-of select="translate(substring-after($path, $prj), '\', '/')"/></xsl:when>
      <xsl:when test="starts-with($path, '/')">file:<xsl:value-of select="$path"/></xsl:when>
      <xsl:otherwise>file:///<xsl:value-of select="translate($path, '\', '/')"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

</xsl:stylesheet>
