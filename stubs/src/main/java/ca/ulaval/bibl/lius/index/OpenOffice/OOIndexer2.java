/* Stand-in for LIUS (ca.ulaval.bibl.lius.index.OpenOffice.OOIndexer2): OpenDocument files (.odt), as OOIndexer. Not LIUS's code. */
package ca.ulaval.bibl.lius.index.OpenOffice;

public class OOIndexer2 extends OOIndexer {
}
