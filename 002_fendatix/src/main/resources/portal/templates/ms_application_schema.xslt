<?xml version="1.0" encoding="UTF-8"?>
<!-- The report of a package (Iupshowreport, and the installer with showReport=Y): IUP_CHANGE_SPEC, the objects of each package by type that
     are new or that the import changes, as an HTML page. Plainest form. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:param name="imgpath"/>
  <xsl:param name="pathforcss"/>
  <xsl:template match="/IUP_CHANGE_SPEC">
    <h2>Report of the package</h2>
    <xsl:if test="not(OBJECT_TYPES)"><p>No object of the package is new or changed.</p></xsl:if>
    <xsl:for-each select="OBJECT_TYPES">
      <h3><xsl:value-of select="OBJECT_TYPE_DISPLAY"/></h3>
      <table border="1">
        <tr><th>Name</th><th>Owner</th><th>Status</th></tr>
        <xsl:for-each select="OBJECT">
          <tr><td><xsl:value-of select="NAME"/></td><td><xsl:value-of select="OWNER"/></td><td><xsl:value-of select="OBJECTEXISTS"/></td></tr>
        </xsl:for-each>
      </table>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
