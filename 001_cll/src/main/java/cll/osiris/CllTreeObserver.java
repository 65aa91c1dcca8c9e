package cll.osiris;

/**
*   Told by the tree manipulator (a CllObjects) about every change of its tree.
* <P>
* A click that opens or closes a folder calls nodeOpened or nodeClosed before nodeSelected for
* the same node. A plain click calls only nodeSelected.
*/
public interface CllTreeObserver
{
public void nodeSelected(CllObjects node);
public void nodeUnSelected(CllObjects node);
public void nodeOpened(CllObjects node);
public void nodeClosed(CllObjects node);
public void nodeAdded(CllObjects parent, CllObjects added);
public void changeNodeImage(CllObjects node, int nNewImage);
}
