/*
 * Keeps a Swing tree model that mirrors the directory structure below a root IceFile; only
 * children whose type is directory become nodes, built recursively at construction. The model
 * registers itself as an IceFileListener on the root and on each directory it adds, and
 * actionPerformed routes ADDED and REMOVED events to childrenAdded and childrenRemoved. These edit
 * the nodes and then call nodeStructureChanged so attached trees reload that subtree. Event
 * handling only finds a parent that is the root or one of the root's direct children. The IceFile
 * constructors can put a "Server Scan List" string node first under the root; the ScanFolder
 * constructor does not.
 */
package ice.swing;

import ice.data.IceFile;
import ice.data.IceFileType;
import ice.data.ScanList;
import ice.event.IceFileEvent;
import ice.event.IceFileListener;
import ice.gui.core.controls.serverFileView.data.ScanFolder;
import ice.util.ICEListenerList.exception.ICEListenerListExceptionBase;

import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;

/**
 * 
 * ResourceMGRTreeModel is derived from DefaultTreeModel. The ResourceMgrTree model is a tree of
 * DefaultMutableTreeNodes whose userObjects are IceFiles.
 * 
 */
public class ResourceMgrTreeModel extends DefaultTreeModel implements IceFileListener {
    private static Logger logger = Logger.getLogger("IceFileLogger.TreeModelLogger");
    /**
     * Cached root node, the same object getRoot returns; every event lookup starts from it.
     */
    private DefaultMutableTreeNode rootNode;
    private IceFile rootFile;
    private ScanList scanList;
    /**
     * Holds a string rather than an IceFile, so addChildren never descends into it and no event
     * matches it, since both work with IceFile user objects.
     */
    private DefaultMutableTreeNode scanListNode;

    /**
     * The scan folder becomes the root and no scan-list node is added; the listener is registered
     * on the root before the children are built.
     */
    public ResourceMgrTreeModel(final ScanFolder scanFolder, final ScanList scanList) {
        super(new DefaultMutableTreeNode(scanFolder));
        rootFile = scanFolder;

        // A failed registration is only logged; construction goes on and the tree is still built.
        try {
            rootFile.addIceFileListener(this);
        } catch (final ICEListenerListExceptionBase e) {
            logger.error("ResourceMgrTreeModel " + e);
        }

        rootNode = (DefaultMutableTreeNode) getRoot();
        addChildren(rootNode);
    }

    public ResourceMgrTreeModel(final IceFile rootFile, final ScanList scanList) {
        this(rootFile, scanList, false);
    }

    public ResourceMgrTreeModel(final IceFile rootFile, final ScanList scanList, boolean noScanList) {
        super(new DefaultMutableTreeNode(rootFile));
        this.rootFile = rootFile;
        this.scanList = scanList;

        try {
            rootFile.addIceFileListener(this);
        } catch (final ICEListenerListExceptionBase e) {
            logger.error("ResourceMgrTreeModel " + e);
        }

        rootNode = (DefaultMutableTreeNode) getRoot();

        // The scan-list node is added before addChildren runs, so it sits at index 0, ahead of
        // every directory node.
        if (!noScanList) {
            scanListNode = new DefaultMutableTreeNode("Server Scan List");
            rootNode.add(scanListNode);
        }

        addChildren(rootNode);
    }

    /**
     * Depth-first: each directory child gets its own subtree and a listener before its node is
     * attached to parentNode, and non-directory children are skipped. The parent node's user
     * object must be an IceFile; the method takes the model's lock, as the event handlers do.
     */
    private synchronized void addChildren(final DefaultMutableTreeNode parentNode) {
        final IceFile parent = (IceFile) parentNode.getUserObject();

        for (final Iterator<IceFile> iterator = parent.getChildren().iterator(); iterator.hasNext();) {
            final IceFile child = iterator.next();

            if (child.getFileType() == IceFileType.directory) {
                try {
                    child.addIceFileListener(this);
                } catch (final ICEListenerListExceptionBase e) {
                    logger.error("ResourceMgrTreeModel.addChildren " + e);
                }

                final DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);

                addChildren(childNode);
                parentNode.add(childNode);
            }
        }
    }

    /**
     * Handles an ADDED event: indices point into the parent IceFile's children. Each directory
     * among them gets a listener and a new node appended after the parent node's existing
     * children; the event index is only written to the log. A new directory node gets no subtree
     * built under it here.
     */
    public synchronized void childrenAdded(final IceFileEvent ife) {
        logger.debug("children added to " + ife.getParent().getName());

        final IceFile parent = ife.getParent();
        final int[] indices = ife.getIndices();

        // Identity comparison with the root file selects the top-level branch.
        if (parent == rootFile) {
            for (int i = 0; i < indices.length; i++) {
                final IceFile child = parent.getChildAt(indices[i]);

                if (child.getFileType() == IceFileType.directory) {
                    final DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);

                    rootNode.add(childNode);

                    try {
                        child.addIceFileListener(this);
                    } catch (final ICEListenerListExceptionBase e) {
                        logger.error("ResourceMgrTreeModel.childrenAdded " + e);
                    }

                    logger.debug(childNode.getUserObject() + " added at index " + indices[i]);
                }
            }

            nodeStructureChanged(rootNode);
        } else {
            // Only the root's direct children are searched, so an event whose parent lies deeper
            // in the tree changes no node.
            final int childCount = rootNode.getChildCount();

            for (int i = 0; i < childCount; i++) {
                if (parent == ((DefaultMutableTreeNode) rootNode.getChildAt(i)).getUserObject()) {
                    for (int j = 0; j < indices.length; j++) {
                        final IceFile child = parent.getChildAt(indices[j]);

                        if (child.getFileType() == IceFileType.directory) {
                            final DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);

                            ((DefaultMutableTreeNode) rootNode.getChildAt(i)).add(childNode);

                            try {
                                child.addIceFileListener(this);
                            } catch (final ICEListenerListExceptionBase e) {
                                logger.error("ResourceMgrTreeModel.childrenAdded " + e);
                            }

                            logger.debug(childNode.getUserObject() + " added at index " + indices[j]);
                        }
                    }

                    // Notifies for the matched child node only, so just that branch reloads; break
                    // ends the search at the first match.
                    nodeStructureChanged(rootNode.getChildAt(i));

                    break;
                }
            }
        }
    }

    /**
     * Handles a REMOVED event: it first stops listening to every removed file, whether or not a
     * node for it is found, then drops the matching nodes under the root or under the first root
     * child whose user object is the event's parent.
     */
    public synchronized void childrenRemoved(final IceFileEvent ife) {
        logger.debug("children removed");

        final IceFile parent = ife.getParent();
        final IceFile[] childrenRemoved = ife.getRemovedChildren();

        for (final IceFile iceFile : childrenRemoved) {
            iceFile.removeIceFileListener(this);
        }

        if (parent == rootFile) {
            removeChildNodes(rootNode, childrenRemoved);

            return;
        }

        final int childCount = rootNode.getChildCount();

        for (int i = 0; i < childCount; i++) {
            if (parent == ((DefaultMutableTreeNode) rootNode.getChildAt(i)).getUserObject()) {
                final DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) rootNode.getChildAt(i);

                removeChildNodes(parentNode, childrenRemoved);

                break;
            }
        }
    }

    /**
     * Walks the children from last to first so that removing index k does not shift the children
     * still to be checked; matching is by identity. Example: children [A, B, C] with B removed:
     * k=2 keeps C, k=1 removes B, k=0 keeps A. nodeStructureChanged is sent even when nothing
     * matched.
     */
    private void removeChildNodes(final DefaultMutableTreeNode parentNode, final IceFile[] removed) {
        for (int k = parentNode.getChildCount() - 1; k >= 0; k--) {
            final Object userObject = ((DefaultMutableTreeNode) parentNode.getChildAt(k)).getUserObject();

            for (final IceFile iceFile : removed) {
                if (userObject == iceFile) {
                    parentNode.remove(k);

                    break;
                }
            }
        }

        nodeStructureChanged(parentNode);
    }

    /**
     * Property events leave the tree unchanged.
     */
    public void propertyChanged(final IceFileEvent ife) {
    }

    /**
     * Dispatches on the event type; any type other than ADDED or REMOVED is logged as an error and
     * changes nothing.
     */
    public void actionPerformed(final IceFileEvent ife) {
        final IceFileEvent.Type theType = ife.getType();

        switch (theType) {
            case ADDED:
                childrenAdded(ife);

                break;

            case REMOVED:
                childrenRemoved(ife);

                break;

            default:
                logger.error("ResourceMgrTreeMode.actionPerformed(ICEFileEvent) illegal event sent should be of type ADDED or REMOVED");

                break;
        }
    }
}
