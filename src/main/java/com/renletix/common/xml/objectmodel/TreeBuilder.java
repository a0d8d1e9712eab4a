package com.renletix.common.xml.objectmodel;

import com.renletix.common.xml.XMLEventListener;
import com.renletix.common.xml.XMLParser;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * This class creates a tree, based on incoming XML data
 */
public class TreeBuilder implements XMLEventListener {

    /* The root node of the tree we're building */
    private Node rootNode;

    /* The current node is the one at which the tree is at the moment */
    private Node currentNode = null;

    public Node createTree( Reader reader ) throws IOException
    {

        XMLParser parser = new XMLParser( this );
        parser.parse( reader );

        return rootNode;

    }

    /**
     * With lowerCase set, the parser lowercases tag names, so lookups by name must use lowercase
     * too.
     */
    public Node createTree( Reader reader, boolean lowerCase ) throws IOException
    {

        XMLParser parser = new XMLParser( this );
        parser.convertAllTagNamesToLowerCase( lowerCase );
        parser.parse( reader );

        return rootNode;

    }

    /**
     * The first tag seen becomes the root; every later tag becomes a child of the current node
     * through the Node constructor.
     */
    public void tagStarted( String tagName, Hashtable attributes )
    {

        Node newNode = new Node( currentNode, tagName, attributes );

        if ( currentNode == null )
            rootNode = newNode;

        currentNode = newNode;
    }

    public void plaintextEncountered( String data )
    {

        /* Add plaintext, unencoded information
         * to the current node's text attribute */
        if ( currentNode != null )
            currentNode.addText( data );

    }

    /**
     * Only a closing tag matching the current node's full name moves up a level; a mismatched
     * close leaves the position unchanged. An end tag that arrives while no node is open would
     * throw here.
     */
    public void tagEnded( String tagName )
    {

        /* If we're closing the current node, stepping backwards in the tree */

        if ( currentNode.getFullName().equals( tagName ) )
            currentNode = currentNode.getParent();

    }

}
