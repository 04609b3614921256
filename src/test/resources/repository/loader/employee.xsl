<?xml version="1.0"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/employee">
    <person>
      <name><xsl:value-of select="concat(first, ' ', last)"/></name>
      <age><xsl:value-of select="@age"/></age>
      <xsl:for-each select="team"><tags><xsl:value-of select="."/></tags></xsl:for-each>
    </person>
  </xsl:template>
</xsl:stylesheet>
