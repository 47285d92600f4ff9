package ice.swing;

import ice.data.BaseScan;
import ice.data.IceFile;
import ice.data.IceFileType;
import ice.data.ScanList;
import ice.event.IceFileEvent;
import ice.event.IceFileListener;
import ice.event.ScanListEvent;
import ice.event.ScanListListener;
import ice.primitive.IntRef;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;

/**
 * 
 * <p>
 * Description: This is the underlying data model to contain the nodes that are shown in the ServerQueueTree gui Class.
 * This class contains 2 <code>IceFile</code>s one is the root
 * and contains all the <code>IceFile</code>s on the server.  The other common and contains the <code>IceFiles</code>
 * that are still accessible even after the queue is closed.  I implement the <code>IceFileListener</code> interface and monitor for
 * changes on the commonFile and rootFile <code>IceFiles</code> objects.
 * </p>
 */
public class ServerQueueTreeModel extends DefaultTreeModel implements IceFileListener, ScanListListener {
  private static Logger logger = Logger.getLogger("ServerQueueTreeModelLogger");
  /**
   * This is the file that contains the IceFiles on the queue.
   * I listen fo children added and removed events on this file
   */
  private IceFile rootFile;

  /**
   * this is the file that contains the IceFiles that are still available even
   * if the queue is closed
   */
  private IceFile commonFile = null;

  private ScanList scanList;

  private DefaultMutableTreeNode rootNode;

  /**
   * these are the nodes that are static to this class and always appear under the root node
   */
  private DefaultMutableTreeNode scanNode;
  private DefaultMutableTreeNode sequenceNode;
  private DefaultMutableTreeNode scriptNode;

  /**
   * This is the commonNode
   */
  private DefaultMutableTreeNode commonNode = null;
  private DefaultMutableTreeNode xmlNode;

  /**
   * This is the constructor.  Any existing IceFiles in rootFile are added here
   * @param rootFile IceFile The root that contains the IceFiles that will be added to the view
   */
  public ServerQueueTreeModel(IceFile rootFile, IceFile commonFile, ScanList scanList) {
    super(new DefaultMutableTreeNode("Files"));
    this.rootFile = rootFile;

    this.commonFile = commonFile;

    //install this listener on the rootFile
    try {
      // Each registration in this try depends on the one before it: if one throws, the later ones
      // are skipped and the error is only logged.
      rootFile.addIceFileListener(this);

      this.commonFile.addIceFileListener(this);

      this.scanList = scanList;
      scanList.addScanListListener(this);
    }
    catch (ICEListenerListExceptionBase e) {
      Logger.getLogger("ErrorLogger").error(
          "ServerQueueTreeMode " + e);
    }

    rootNode = (DefaultMutableTreeNode) getRoot();
    scanNode = new DefaultMutableTreeNode("Scans");
    sequenceNode = new DefaultMutableTreeNode("Sequences");
    scriptNode = new DefaultMutableTreeNode("Python Scripts");
    this.xmlNode = new DefaultMutableTreeNode("XML Files");
    commonNode = new DefaultMutableTreeNode("Common");
    rootNode.add(scanNode);
    rootNode.add(sequenceNode);
    rootNode.add(scriptNode);
    rootNode.add(this.xmlNode);
    rootNode.add(commonNode);

    // Nodes are added directly here with no tree events, because no TreeModelListener can be
    // attached before the constructor returns.
    populateScanNode();
    populateSequenceNode();
    populateScriptNode();
    populateXMLNode();
    populateCommonNode();

  } //end constructor

  /**
   * this is where I install the scans that are added before this constructor is
   * called to the ScanList
   */
  private void populateScanNode() {
    // Scan nodes keep scanList order one-to-one, because scansAdded and scansRemoved use scanList
    // indices directly as child positions.
    Iterator<BaseScan> iterator = scanList.getScanList().iterator();
    while (iterator.hasNext()) {
      scanNode.add(new DefaultMutableTreeNode(iterator.next()));
    }
  }

  /**
   * This is where I install the existing sequences
   */
  private void populateSequenceNode() {
    // Initial files keep the order of rootFile's children; only later additions go through
    // insertFile's name order.
    Iterator<IceFile> iterator = rootFile.getChildren().iterator();
    while (iterator.hasNext()) {
      IceFile file = iterator.next();
      if (file.getFileType() == IceFileType.sequence) {
        sequenceNode.add(new DefaultMutableTreeNode(file));
      }
    } //end while
  } //end populateSequenceNode()

  /**
   * This is where the scripts are installed
   */
  private void populateScriptNode() {
    Iterator<IceFile> iterator = rootFile.getChildren().iterator();
    while (iterator.hasNext()) {
      IceFile file = iterator.next();
      if (file.getFileType() == IceFileType.pythonScript) {
        scriptNode.add(new DefaultMutableTreeNode(file));
      }
    } //end while
  } //end populateScriptNode

  private void populateXMLNode() {
    Iterator<IceFile> iterator = rootFile.getChildren().iterator();
    while (iterator.hasNext()) {
      IceFile file = iterator.next();
      if (file.getFileType() == IceFileType.xml) {
        logger.debug("Adding XML file: " + file.getName());
        this.xmlNode.add(new DefaultMutableTreeNode(file));
      }
    }
  }

  /**
   * This populates the common node
   */
  private void populateCommonNode() {
    // Sequences, scripts and XML files are taken from commonFile at start-up, the types that
    // childrenAddToCommonDir accepts later.
    Iterator<IceFile> iterator = commonFile.getChildren().iterator();
    while (iterator.hasNext()) {
      IceFile file = iterator.next();
      if (file.getFileType() == IceFileType.sequence ||
          file.getFileType() == IceFileType.pythonScript ||
          file.getFileType() == IceFileType.xml) {
        commonNode.add(new DefaultMutableTreeNode(file));
      }
    } //end while
  } //End populateCommonNode()

  /**
   * This is called from the childrenAdded method
   * @param iceFileEvent IceFileEvent
   */
  protected void childrenAddToCommonDir(IceFileEvent iceFileEvent) {

    // The event indices are positions in commonFile's children, not positions in the tree.
    int[] indices = iceFileEvent.getIndices();

    int i;

    ArrayList<Integer> commonInserts = new ArrayList<Integer> ();

    IceFile file;
    IceFileType type;

    for (i = 0; i < indices.length; i++) {
      file = commonFile.getChildAt(indices[i]);
      type = file.getFileType();

      if (type != IceFileType.sequence &&
          type != IceFileType.pythonScript &&
          type != IceFileType.xml) {
        logger.error(
            "Unknown file type (" + type +
            ").  Ignoring.");
        continue; //no unknown type goes here
      }

      logger.debug("Adding " + file.getName() + " to common node.");
      commonInserts.add(insertFile(commonNode, file));
    }

    // nodesWereInserted needs the final child indices in ascending order.
    calibrate(commonInserts);

    int actualCommonInserts[] = new int[commonInserts.size()];
    int size = actualCommonInserts.length;

    for (i = 0; i < size; i++) {
      actualCommonInserts[i] = commonInserts.get(i).intValue();
    }

    this.nodesWereInserted(commonNode, actualCommonInserts);

  } //end childrenAddToCommonDir

  /**
   * This is the method that is called when a
   * child <code>IceFile</code> is added
   * @param ife IceFileEvent this contains the information about the <code>IceFile</code> that has
   * been added
   */
  public void childrenAdded(IceFileEvent ife) {
    // A commonFile event is handled first and then stops at the rootFile check below, unless the
    // same object is also rootFile.
    IceFile theDirectory = null;
    logger.debug("Children added.");

    theDirectory = ife.getParent();

    if (theDirectory == commonFile) {
      childrenAddToCommonDir(ife);
    }

    if (theDirectory != rootFile) {
      return;
    }

    int[] indices;
    indices = ife.getIndices();

    int i;
    int size;
    /**
     * these are arrays to keep track of the inserts into each of the directories
     */
    ArrayList<Integer> sequenceInserts = new ArrayList<Integer> ();
    ArrayList<Integer> scriptInserts = new ArrayList<Integer> ();
    ArrayList<Integer> xmlInserts = new ArrayList<Integer> ();

    //get the type of file
    IceFile file;
    IceFileType type;

    // A file whose type is not sequence, script or XML is logged and gets no node.
    for (i = 0; i < indices.length; i++) {
      file = rootFile.getChildAt(indices[i]);
      type = file.getFileType();
      if (type == IceFileType.sequence) {
        logger.debug("Adding " + file.getName() + " to sequence node.");
        sequenceInserts.add(insertFile(sequenceNode, file));
      }
      else if (type == IceFileType.pythonScript) {
        logger.debug("Adding " + file.getName() + " to script node.");
        scriptInserts.add(insertFile(scriptNode, file));
      }
      else if (type == IceFileType.xml) {
        logger.debug("Adding " + file.getName() + " to xml node.");
        xmlInserts.add(insertFile(this.xmlNode, file));
      }
      else {
        logger.error(
            "Unknown file type (" + type +
            ").  Ignoring.");
      } //end if else chain
    } //end for i

    /**
     * Now we send the nodeWereInserted messages
     */

    //first convert to the needed call
    calibrate(sequenceInserts);
    calibrate(scriptInserts);
    calibrate(xmlInserts);

    int[] actualSequenceInserts = new int[sequenceInserts.size()];
    for (i = 0, size = actualSequenceInserts.length; i < size; i++) {
      actualSequenceInserts[i] = (sequenceInserts.get(i)).intValue();
    } //end for

    // With no inserts of this type the array is empty and DefaultTreeModel sends no event.
    this.nodesWereInserted(sequenceNode, actualSequenceInserts);

    int[] actualScriptInserts = new int[scriptInserts.size()];
    for (i = 0, size = actualScriptInserts.length; i < size; i++) {
      actualScriptInserts[i] = (scriptInserts.get(i)).intValue();
    } //end for i

    this.nodesWereInserted(scriptNode, actualScriptInserts);

    int[] actualXMLInserts = new int[xmlInserts.size()];
    for (i = 0, size = actualXMLInserts.length; i < size; i++) {
      actualXMLInserts[i] = (xmlInserts.get(i)).intValue();
    } //end for i

    this.nodesWereInserted(this.xmlNode, actualXMLInserts);

  } //end childrenAdded

  /**
   * This is a helper method that will place the file into the correct possition and in alphabetical order
   * it will return the index at which the node has been placed into the parentNode
   * @param parentNode DefaultMutableTreeNode
   * @param file IceFile
   * @return int
   */
  private int insertFile(DefaultMutableTreeNode parentNode, IceFile file) {
    int i;
    int childCount = parentNode.getChildCount();
    if (childCount == 0) {
      //this is easy, this node is the only one
      parentNode.add(new DefaultMutableTreeNode(file));
      return 0;
    }

    IceFile currFile = null;

    for (i = 0; i < childCount; i++) {
      currFile = (IceFile) ( (DefaultMutableTreeNode) parentNode.getChildAt(i)).
          getUserObject();
      if (file.getName().compareTo(currFile.getName()) < 0) {

        parentNode.insert(new DefaultMutableTreeNode(file), i);
        return i;
      }
    }

    //if we get here we know that this file is the last on the list
    parentNode.add(new DefaultMutableTreeNode(file));
    return childCount;
  } //end insertFile

  /**
   * Turns the indices that insertFile returned, in the order of the inserts, into the indices the
   * nodes hold once all are in, ascending: an insert at or before an earlier node moves it down one.
   * @param inserts ArrayList<Integer>
   */
  private static void calibrate(ArrayList<Integer> inserts) {
    for (int i = 1; i < inserts.size(); i++) {
      for (int j = 0; j < i; j++) {
        if (inserts.get(j).intValue() >= inserts.get(i).intValue()) {
          inserts.set(j, Integer.valueOf(inserts.get(j).intValue() + 1));
        }
      }
    }
    Collections.sort(inserts);
  } //end calibrate

  /**
   * Records a node that removeFile took out at index, as the index it held before the event's
   * earlier removals, keeping the indices ascending and the nodes in step, as nodesWereRemoved needs.
   */
  private static void recordRemoval(ArrayList<Integer> indices,
                                    ArrayList<DefaultMutableTreeNode> nodes,
                                    int index, DefaultMutableTreeNode node) {
    int i = 0;
    for (; i < indices.size() && indices.get(i).intValue() <= index; i++) {
      index++;
    }
    indices.add(i, Integer.valueOf(index));
    nodes.add(i, node);
  } //end recordRemoval

  /**
   * Nodes are matched by file name, not by object identity. A removed file with no matching node
   * is skipped and reports no index.
   */
  protected void childrenRemovedFromCommonDirectory(IceFileEvent ife) {
    ArrayList<Integer> removeIndices = new ArrayList<Integer> ();
    ArrayList<DefaultMutableTreeNode> removeNodes = new
        ArrayList<DefaultMutableTreeNode> ();

    IceFile[] removedChildren = ife.getRemovedChildren();
    DefaultMutableTreeNode node = null;
    IceFile file;
    IceFileType type;

    IntRef index = new IntRef();

    for (int i = 0; i < removedChildren.length; i++) {
      file = removedChildren[i];
      type = file.getFileType();
      // Files that are not sequences, scripts or XML files are ignored.
      if (type == IceFileType.sequence ||
          type == IceFileType.pythonScript ||
          type == IceFileType.xml) {
      }
      else {
        continue;
      }

      node = this.removeFile(this.commonNode, file, index);

      // The recorded index is where the node sat before any removal in the same event.
      if (node != null) {
        recordRemoval(removeIndices, removeNodes, index.value, node);
      }
    } //end for

    int[] indexArray = new int[removeIndices.size()];
    DefaultMutableTreeNode[] nodeArray = new DefaultMutableTreeNode[
        removeNodes.size()];

    for (int i = 0; i < removeIndices.size(); i++) {
      indexArray[i] = removeIndices.get(i).intValue();
      nodeArray[i] = removeNodes.get(i);
    } //end for i

    nodesWereRemoved(this.commonNode, indexArray, nodeArray);

  } //end childrenRemovedFromCommonDirectory

  /**
   * This updates the data model if a IceFile is removed in <code>IceFile</code>
   * @param ife IceFileEvent
   */
  public void childrenRemoved(IceFileEvent ife) {
    IceFile theDirectory = null;
    theDirectory = ife.getParent();

    if (theDirectory == commonFile) {
      childrenRemovedFromCommonDirectory(ife);
    }

    // Sequences, scripts and XML files are removed under rootFile; other types leave the tree
    // unchanged.
    if (ife.getParent() != rootFile) {
      return;
    }

    //need 6 arrays here seqInd and seqNodes, scriptInd, scripts, xmlInd, xmls
    // since I need the index of the removed node for .nodesWereRemoved()
    ArrayList<Integer> scriptRemoveIndices = new ArrayList<Integer> ();
    ArrayList<DefaultMutableTreeNode> scriptRemoveNodes = new
        ArrayList<DefaultMutableTreeNode> ();
    ArrayList<Integer> sequenceRemoveIndices = new ArrayList<Integer> ();
    ArrayList<DefaultMutableTreeNode> sequenceRemoveNodes = new
        ArrayList<DefaultMutableTreeNode> ();
    ArrayList<Integer> xmlRemoveIndices = new ArrayList<Integer> ();
    ArrayList<DefaultMutableTreeNode> xmlRemoveNodes = new
        ArrayList<DefaultMutableTreeNode> ();

    IceFile[] removedChildren = ife.getRemovedChildren();
    DefaultMutableTreeNode node = null;
    IceFile file;
    //no need for the type since we are only checking script, sequence or XML
    IntRef index = new IntRef();

    //now I go through and find the nodes to remove,
    //storing the index along the way into the appropriate arraylist
    for (int i = 0; i < removedChildren.length; i++) {
      file = removedChildren[i];
      if (file.getFileType() == IceFileType.sequence) {
        node = removeFile(sequenceNode, file, index);
        if (node != null) {
          recordRemoval(sequenceRemoveIndices, sequenceRemoveNodes, index.value, node);
        }
      }
      else if (file.getFileType() == IceFileType.pythonScript) {
        node = removeFile(scriptNode, file, index);
        if (node != null) {
          recordRemoval(scriptRemoveIndices, scriptRemoveNodes, index.value, node);
        }
      }
      else if (file.getFileType() == IceFileType.xml) {
        node = removeFile(this.xmlNode, file, index);
        if (node != null) {
          recordRemoval(xmlRemoveIndices, xmlRemoveNodes, index.value, node);
        }
      }
    } //end for i

    //now time to convert it to what nodesWereRemoved needs e.i array of indices
    int[] indexArray = new int[scriptRemoveIndices.size()];
    DefaultMutableTreeNode[] nodeArray = new DefaultMutableTreeNode[
        scriptRemoveNodes.size()];

    for (int i = 0; i < scriptRemoveIndices.size(); i++) {
      indexArray[i] = scriptRemoveIndices.get(i).intValue();
      nodeArray[i] = scriptRemoveNodes.get(i);
    } //end for i

    nodesWereRemoved(scriptNode, indexArray, nodeArray);

    //redo it for the sequences
    indexArray = new int[sequenceRemoveIndices.size()];
    nodeArray = new DefaultMutableTreeNode[sequenceRemoveNodes.size()];

    for (int i = 0; i < sequenceRemoveIndices.size(); i++) {
      indexArray[i] = sequenceRemoveIndices.get(i).intValue();
      nodeArray[i] = sequenceRemoveNodes.get(i);
    } //end for i

    nodesWereRemoved(sequenceNode, indexArray, nodeArray);

    //and for the XML files
    indexArray = new int[xmlRemoveIndices.size()];
    nodeArray = new DefaultMutableTreeNode[xmlRemoveNodes.size()];

    for (int i = 0; i < xmlRemoveIndices.size(); i++) {
      indexArray[i] = xmlRemoveIndices.get(i).intValue();
      nodeArray[i] = xmlRemoveNodes.get(i);
    } //end for i

    nodesWereRemoved(this.xmlNode, indexArray, nodeArray);
  } //End childrenRemoved

  /**
   * futher helper method this time to remove the nodes
   * @param parentNode DefaultMutableTreeNode
   * @param file IceFile
   * @param index IntRef receives the index of the removed node
   * @return DefaultMutableTreeNode the removed node, or null if none matched
   */
  private DefaultMutableTreeNode removeFile(DefaultMutableTreeNode parentNode,
                                            IceFile file, IntRef index) {
    int i;
    IceFile currFile = null;
    int childCount = parentNode.getChildCount();

    DefaultMutableTreeNode node;

    for (i = 0; i < childCount; i++) {
      node = (DefaultMutableTreeNode) parentNode.getChildAt(i);
      currFile = (IceFile) node.getUserObject();
      if (file.getName().equals(currFile.getName())) {
        parentNode.remove(node); //remove and return

        index.value = i;
        return node;
      }
    }

    return null;
  } //end remove file

  public void scansAdded(ScanListEvent sle) {
    // Events from any list other than this model's scanList are ignored.
    if (sle.getSource() != scanList) {
      return;

    }

    int[] indices = sle.getIndices();
    ArrayList<BaseScan> scans = scanList.getScanList();

    // Each index is used both to read scanList and as the child position, so indices must be
    // ascending and each must be valid once the earlier inserts are done.
    for (int i = 0; i < indices.length; i++) {
      scanNode.insert(new DefaultMutableTreeNode( scans.get(
          indices[i])), indices[i]);
    }
    nodesWereInserted(scanNode, indices);
  }

  public void scansRemoved(ScanListEvent sle) {
    if (sle.getSource() != scanList) {
      return;

    }
    logger.debug("Scans removed.");
    String tempString = "";
    for (int i = 0; i < sle.getIndices().length; i++) {
      tempString = tempString + sle.getIndices()[i] + ", ";
    }

    logger.debug("Indices: " + tempString);

    int[] indices = sle.getIndices();
    //we need to remove the uppermost first
    for (int i = indices.length - 1; i >= 0; i--) {
      scanNode.remove(indices[i]);
    }

    nodesWereRemoved(scanNode, indices, sle.getRemovedChildren());
  }

  /**
   * Changes to existing scans do not change this tree, so this does nothing.
   */
  public void scansUpdated(ScanListEvent sle) {

  }

  /**
   * actionPerformed()
   *
   * Repsonds to the ICEFileEvents and calls the appropriate
   * handlers childrenAdded(IceFileEvent) and childrenRemoved(IceFileEvent)
   */
  @Override
  public void actionPerformed(IceFileEvent ife) {
    IceFileEvent.Type theType = ife.getType();
    switch (theType) {
      case ADDED:
        childrenAdded(ife);
        break;
      case REMOVED:
        childrenRemoved(ife);
        break;
      // Only ADDED and REMOVED change the tree; any other type is logged as an error.
      default:
        logger.error("ServerQueueTreeModel.actionPerformed(ICEFileEvent) illegal event sent should be of type ADDED or REMOVED");
        break;
    } //end switch
  } //end actionPerformed(IceFileEvent)

  @Override
  public void actionPerformed(ice.event.ScanListEvent e) {
    ScanListEvent.Type theType = e.getType();

    switch (theType) {
      case ADD:
        scansAdded(e);
        break;
      case REMOVE:
        scansRemoved(e);
        break;
      case UPDATE:
        scansUpdated(e);
        break;
      // Other scan-list event types are ignored without logging.
      default:
        break;
    } //end switch
  }
} //end Class ServerQueueTreeModel
