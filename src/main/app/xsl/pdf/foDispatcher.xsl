<?xml version="1.0" encoding="UTF-8"?>
<!--
  The PDF document: turns <node_list> (one Node.toXml() per page, in order) into XSL-FO for FOP 0.20.5.
  Every part of a page is a block-container placed with position="absolute" (FOP 0.20.5 ignores
  absolute-position) and given an explicit height (FOP 0.20.5 renders nothing without one);
  lengths are computed in points. The text takes the title's font.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:output method="xml" encoding="UTF-8" indent="no"/>

  <!-- page margin, and the gap between the title, the picture and the text -->
  <xsl:variable name="margin" select="36"/>
  <xsl:variable name="gap" select="12"/>

  <xsl:template match="/node_list">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="A4Portrait" page-width="210mm" page-height="297mm">
          <fo:region-body/>
        </fo:simple-page-master>
        <fo:simple-page-master master-name="A4Landscape" page-width="297mm" page-height="210mm">
          <fo:region-body/>
        </fo:simple-page-master>
        <fo:simple-page-master master-name="LetterPortrait" page-width="8.5in" page-height="11in">
          <fo:region-body/>
        </fo:simple-page-master>
        <fo:simple-page-master master-name="LetterLandscape" page-width="11in" page-height="8.5in">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <xsl:apply-templates select="node"/>
    </fo:root>
  </xsl:template>

  <!-- one page per node -->
  <xsl:template match="node">
    <xsl:variable name="size">
      <xsl:choose>
        <xsl:when test="string(extra/SIZE)"><xsl:value-of select="extra/SIZE"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="project/size"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="master">
      <xsl:choose>
        <xsl:when test="$size = 'A4Landscape' or $size = 'LetterPortrait' or $size = 'LetterLandscape'">
          <xsl:value-of select="$size"/>
        </xsl:when>
        <xsl:otherwise>A4Portrait</xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <!-- page width and height in points -->
    <xsl:variable name="pw">
      <xsl:choose>
        <xsl:when test="$master = 'A4Portrait'">595.28</xsl:when>
        <xsl:when test="$master = 'A4Landscape'">841.89</xsl:when>
        <xsl:when test="$master = 'LetterPortrait'">612</xsl:when>
        <xsl:otherwise>792</xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="ph">
      <xsl:choose>
        <xsl:when test="$master = 'A4Portrait'">841.89</xsl:when>
        <xsl:when test="$master = 'A4Landscape'">595.28</xsl:when>
        <xsl:when test="$master = 'LetterPortrait'">792</xsl:when>
        <xsl:otherwise>612</xsl:otherwise>
      </xsl:choose>
    </xsl:variable>

    <!-- title: the size is an index into NodePane's sizeList -->
    <xsl:variable name="title" select="string(extra/TITLE_NAME)"/>
    <xsl:variable name="titleSize">
      <xsl:choose>
        <xsl:when test="extra/TITLE_SIZE = 1">8</xsl:when>
        <xsl:when test="extra/TITLE_SIZE = 2">10</xsl:when>
        <xsl:when test="extra/TITLE_SIZE = 3">12</xsl:when>
        <xsl:when test="extra/TITLE_SIZE = 4">14</xsl:when>
        <xsl:when test="extra/TITLE_SIZE = 5">16</xsl:when>
        <xsl:when test="extra/TITLE_SIZE = 6">24</xsl:when>
        <xsl:when test="extra/TITLE_SIZE = 7">48</xsl:when>
        <xsl:otherwise>12</xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="font">
      <xsl:call-template name="font"><xsl:with-param name="name" select="extra/TITLE_FONT"/></xsl:call-template>
    </xsl:variable>
    <xsl:variable name="titleH">
      <xsl:choose>
        <xsl:when test="normalize-space($title)"><xsl:value-of select="$titleSize * 1.5 + $gap"/></xsl:when>
        <xsl:otherwise>0</xsl:otherwise>
      </xsl:choose>
    </xsl:variable>

    <!-- the content area below the title, shared by the picture and the text by the layout's last letter -->
    <xsl:variable name="cx" select="$margin"/>
    <xsl:variable name="cy" select="$margin + $titleH"/>
    <xsl:variable name="cw" select="$pw - 2 * $margin"/>
    <xsl:variable name="ch" select="$ph - $margin - $cy"/>
    <xsl:variable name="text" select="string(extra/TEXT_SRC)"/>
    <xsl:variable name="hasImage" select="boolean(extra/IMAGE_SRC/@width)"/>
    <xsl:variable name="hasText" select="normalize-space($text) != ''"/>
    <xsl:variable name="align" select="substring(layout, string-length(layout))"/>
    <xsl:variable name="split" select="$hasImage and $hasText"/>
    <xsl:variable name="across" select="$split and ($align = 'L' or $align = 'R')"/>
    <xsl:variable name="imageFirst" select="not($align = 'B' or $align = 'R')"/>
    <!-- picture box -->
    <xsl:variable name="iw">
      <xsl:choose>
        <xsl:when test="$across"><xsl:value-of select="($cw - $gap) div 2"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="$cw"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="ih">
      <xsl:choose>
        <xsl:when test="$split and not($across)"><xsl:value-of select="($ch - $gap) * 0.6"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="$ch"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="ix">
      <xsl:choose>
        <xsl:when test="$across and not($imageFirst)"><xsl:value-of select="$cx + $iw + $gap"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="$cx"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="iy">
      <xsl:choose>
        <xsl:when test="$split and not($across) and not($imageFirst)"><xsl:value-of select="$cy + $ch - $ih"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="$cy"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <!-- text box: what the picture leaves -->
    <xsl:variable name="tw">
      <xsl:choose>
        <xsl:when test="$across"><xsl:value-of select="$iw"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="$cw"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="th">
      <xsl:choose>
        <xsl:when test="$split and not($across)"><xsl:value-of select="$ch - $ih - $gap"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="$ch"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="tx">
      <xsl:choose>
        <xsl:when test="$across and $imageFirst"><xsl:value-of select="$cx + $iw + $gap"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="$cx"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="ty">
      <xsl:choose>
        <xsl:when test="$split and not($across) and $imageFirst"><xsl:value-of select="$cy + $ih + $gap"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="$cy"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>

    <fo:page-sequence master-reference="{$master}">
      <fo:flow flow-name="xsl-region-body">
        <!-- background: the page-sized image, else the colour -->
        <xsl:choose>
          <xsl:when test="string(extra/BG_IMAGE)">
            <xsl:call-template name="box">
              <xsl:with-param name="x" select="0"/><xsl:with-param name="y" select="0"/>
              <xsl:with-param name="w" select="$pw"/><xsl:with-param name="h" select="$ph"/>
              <xsl:with-param name="src" select="extra/BG_IMAGE"/>
            </xsl:call-template>
          </xsl:when>
          <xsl:when test="string(extra/BG_COLOR)">
            <fo:block-container position="absolute" top="0pt" left="0pt" width="{$pw}pt" height="{$ph}pt"
                                background-color="{extra/BG_COLOR}">
              <fo:block/>
            </fo:block-container>
          </xsl:when>
        </xsl:choose>

        <xsl:if test="normalize-space($title)">
          <fo:block-container position="absolute" top="{$margin}pt" left="{$margin}pt"
                              width="{$cw}pt" height="{$titleH}pt">
            <fo:block text-align="center" font-family="{$font}" font-size="{$titleSize}pt">
              <xsl:if test="extra/TITLE_BOLD = 'true'"><xsl:attribute name="font-weight">bold</xsl:attribute></xsl:if>
              <!-- the Kai font has no italic face -->
              <xsl:if test="extra/TITLE_ITALIC = 'true' and $font != 'kaiu'">
                <xsl:attribute name="font-style">italic</xsl:attribute>
              </xsl:if>
              <xsl:if test="extra/TITLE_UNDERLINE = 'true'"><xsl:attribute name="text-decoration">underline</xsl:attribute></xsl:if>
              <xsl:if test="string(extra/TITLE_COLOR)"><xsl:attribute name="color"><xsl:value-of select="extra/TITLE_COLOR"/></xsl:attribute></xsl:if>
              <xsl:value-of select="$title"/>
            </fo:block>
          </fo:block-container>
        </xsl:if>

        <!-- the picture, scaled down to fit its box, placed in it by the layout's last letter -->
        <xsl:if test="$hasImage">
          <xsl:variable name="w" select="extra/IMAGE_SRC/@width"/>
          <xsl:variable name="h" select="extra/IMAGE_SRC/@height"/>
          <xsl:variable name="scale">
            <xsl:choose>
              <xsl:when test="$w &lt;= $iw and $h &lt;= $ih">1</xsl:when>
              <xsl:when test="$iw div $w &lt; $ih div $h"><xsl:value-of select="$iw div $w"/></xsl:when>
              <xsl:otherwise><xsl:value-of select="$ih div $h"/></xsl:otherwise>
            </xsl:choose>
          </xsl:variable>
          <xsl:variable name="x">
            <xsl:choose>
              <xsl:when test="$align = 'L'"><xsl:value-of select="$ix"/></xsl:when>
              <xsl:when test="$align = 'R'"><xsl:value-of select="$ix + $iw - $w * $scale"/></xsl:when>
              <xsl:otherwise><xsl:value-of select="$ix + ($iw - $w * $scale) div 2"/></xsl:otherwise>
            </xsl:choose>
          </xsl:variable>
          <xsl:variable name="y">
            <xsl:choose>
              <xsl:when test="$align = 'B'"><xsl:value-of select="$iy + $ih - $h * $scale"/></xsl:when>
              <xsl:otherwise><xsl:value-of select="$iy"/></xsl:otherwise>
            </xsl:choose>
          </xsl:variable>
          <xsl:call-template name="box">
            <xsl:with-param name="x" select="$x"/><xsl:with-param name="y" select="$y"/>
            <xsl:with-param name="w" select="$w * $scale"/><xsl:with-param name="h" select="$h * $scale"/>
            <xsl:with-param name="src" select="extra/IMAGE_SRC"/>
          </xsl:call-template>
        </xsl:if>

        <xsl:if test="$hasText">
          <fo:block-container position="absolute" top="{format-number($ty, '0.##')}pt" left="{format-number($tx, '0.##')}pt"
                              width="{format-number($tw, '0.##')}pt" height="{format-number($th, '0.##')}pt">
            <fo:block font-family="{$font}" font-size="12pt" white-space-collapse="false">
              <xsl:value-of select="$text"/>
            </fo:block>
          </fo:block-container>
        </xsl:if>

        <xsl:if test="isRegistered = 'false' or /node_list/isRegistered = 'false'">
          <fo:block-container position="absolute" top="{$ph - $margin + 6}pt" left="0pt" width="{$pw}pt" height="{$margin - 6}pt">
            <fo:block text-align="center" font-family="Helvetica" font-size="18pt" font-weight="bold" color="#808080">CatStudio trial version</fo:block>
          </fo:block-container>
        </xsl:if>
      </fo:flow>
    </fo:page-sequence>
  </xsl:template>

  <!-- an image file drawn at x, y in w by h points -->
  <xsl:template name="box">
    <xsl:param name="x"/><xsl:param name="y"/><xsl:param name="w"/><xsl:param name="h"/><xsl:param name="src"/>
    <!-- its file URL, also for a Windows path -->
    <xsl:variable name="url">
      <xsl:choose>
        <xsl:when test="starts-with($src, '/')">file:<xsl:value-of select="$src"/></xsl:when>
        <xsl:otherwise>file:///<xsl:value-of select="translate($src, '\', '/')"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <fo:block-container position="absolute" top="{format-number($y, '0.##')}pt" left="{format-number($x, '0.##')}pt"
                        width="{format-number($w, '0.##')}pt" height="{format-number($h, '0.##')}pt">
      <fo:block line-height="0pt">
        <fo:external-graphic src="url('{$url}')" width="{format-number($w, '0.##')}pt" height="{format-number($h, '0.##')}pt"/>
      </fo:block>
    </fo:block-container>
  </xsl:template>

  <!-- NodePane's font names: Kai is the font PdfFont registers, the others the PDF base fonts -->
  <xsl:template name="font">
    <xsl:param name="name"/>
    <xsl:choose>
      <xsl:when test="$name = 'Kai'">kaiu</xsl:when>
      <xsl:when test="$name = 'Serif'">Times</xsl:when>
      <xsl:when test="$name = 'Monospaced'">Courier</xsl:when>
      <xsl:otherwise>Helvetica</xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
