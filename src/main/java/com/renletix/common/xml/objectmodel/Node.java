package com.renletix.common.xml.objectmodel;

import com.renletix.common.util.Util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class represents an XML node, it might contain a collection of children
 */
public class Node {

	/* The text data of the node */
	private StringBuilder _text;

	/* The name of the node */
	private String _tagName;

	/* A map that stores this node's attributes */
	public  Hashtable attributes;

	public Vector children;

	/* The node that this node is a child of */
	private Node _parent;

	/**
	 * Creating a node with a non-null parent appends it to that parent's children at once, so
	 * callers must not call addChild for it again.
	 */
	public Node( Node Parent, String TagName, Hashtable Attributes )
	{
		super();
		_tagName = TagName;
		attributes = Attributes;
		_parent = Parent;
		if ( Parent != null )
			Parent.addChild( this );
	}

	/**
	 * Text arrives in chunks and is accumulated; the buffer is created lazily so an element with
	 * no text keeps a null buffer.
	 */
	public void addText( String text )
	{
		if ( _text == null )
			_text = new StringBuilder();
		_text.append( text );

	}

	public void setText( String text )
	{
		_text = new StringBuilder( text );

	}

	public String getText( )
	{
		// Only the &quot; entity is turned back into a double quote; a node without text yields an
		// empty string, never null.
		return _text != null ? Util.replace(_text.toString(), "&quot;", "\"") : "";

	}

	/**
	 * Get the node simple name. The node name will be like bpi:Hub (Full name) or Hub (Simple name)
	 * @return The node simple name
	 */
	public String getName(){

		String name = _tagName;
		int column = name.indexOf( ":" );

		// The prefix is split off only when the colon is neither the first nor the last character,
		// so ":a" and "a:" keep their full name.
		if ( column > 0 && column < name.length() - 1 )
		{

			name = name.substring( column + 1 );

		}

		return name;
	}

	/**
	 * Get the node qualified name prefix
	 * @return The node prefix
	 */
	public String getPrefix( ){

		String name = _tagName;
		int column = name.indexOf( ":" );

		// Uses the same colon rule as getName, so prefix and simple name always cover the full
		// name consistently.
		if ( column > 0 && column < name.length() - 1 )
		{

			return name.substring( 0 , column );

		}

		return "";

	}

	/**
	 * Get the node full name
	 * @return The node full name
	 */
	public String getFullName()
	{
		return _tagName;

	}

	public void addChild( Node Child )
	{
		if ( this.children == null )
			this.children = new Vector();

		children.addElement( Child );

	}

	/**
	 * Removes the first match by identity or equals at this level; if none, searches each subtree
	 * depth first and stops at the first removal.
	 */
	public boolean removeChild( Node Child )
	{

		if ( children == null )
			return false;

		if ( children.removeElement( Child ) )
			return true;

		synchronized ( children )
		{
			Enumeration e = children.elements();
			boolean found;

			while ( e.hasMoreElements() )
			{
				found = ( ( Node ) e.nextElement() ).removeChild( Child );

				if ( found )
					return true;
			}

		}
		return false;

	}

	public Vector getChildrenByName( String nodeName )
	{

		Vector result = new Vector();
		getChildrenByName( nodeName, result );

		return result;

	}

	/**
	 * Matches on the full name, including any prefix, and collects in document order, parent
	 * before its descendants.
	 */
	protected void getChildrenByName( String nodeName, Vector vector )
	{

		if ( children == null )
			return;

		try
		{

			synchronized ( children )
			{
				Enumeration e = this.children.elements();

				while ( e.hasMoreElements() )
				{
					Node child = ( Node ) e.nextElement();

					if ( child.getFullName().equals( nodeName ) )
						vector.addElement( child );
					/* This recursively goes to grandChild */
					child.getChildrenByName( nodeName, vector );

				}

			}

		}
		catch ( NoSuchElementException ex )
		{
			ex.printStackTrace();

		}

	}

	public Node getParent()
	{
		return _parent;

	}

	public byte[] getBytes( )
	{
		return toString().getBytes();
	}

	public String toString( )
	{

		String fullName = getFullName();
		StringBuilder sb = new StringBuilder();
		sb.append( "<" );
		sb.append( fullName );

		if ( attributes != null )
		{

            synchronized ( attributes )
            {

                Enumeration e = this.attributes.keys();

                while ( e.hasMoreElements() )
                {

                    String key   = ( String ) e.nextElement();
                    String value = ( String ) this.attributes.get( key );

                    sb.append( ' ' ).append( key ).append( "=\"" ).append( value ).append( '\"' );

                }

            }

		}

		// A node with no children and no text is written as a self-closing tag.
		if ( children == null || children.size() == 0 )
			if ( _text == null || _text.length() == 0 )
				return sb.append( "/>" ).toString();

		sb.append( ">" );
		// Text is written raw, before all children, so text that sat between child elements is not
		// kept in its original position.
		if ( _text != null )
			sb.append( _text );

		if ( children != null )
        {

            synchronized ( children )
            {

                Enumeration e = this.children.elements();

                while ( e.hasMoreElements() )
                {
                    Object child = e.nextElement();
                    sb.append( child.toString() );
                }

            }

        }

		sb.append( "</" ).append( fullName ).append( ">" );

		return sb.toString();

	}

	public Hashtable getAttributes()
	{
		return attributes;
	}

	/**
	 * Returns the value of an attribute for this node
	 * Most of times the attributes name contain namespace, e.g. media:thumbnail(namespace + ":" + simple name)
	 * @param name The name of the attributes
	 * @return The attribute value or null if it was not found
	 */
	public String getAttribute( String name )
	{

		if ( attributes == null )
			return null;

		return Util.replace( ( String )  this.attributes.get( name ),"&quot;","\"");

	}

	public void setAttribute( String key, String value)
	{
		if (key == null || value == null)
			return;
		
		if ( attributes == null )
			attributes = new Hashtable();
		attributes.put( key, value );

	}

	public void removeAttribute( String name )
	{

		if ( attributes == null )
			return;

		/* To remove an attribute, you just remove it from the Map by its given name */
		attributes.remove( name );

	}

	/**
	 * Replaces the first child with the same full name; when the new node has an xmlns attribute,
	 * the old child's xmlns must match it too. If nothing matches, the node is appended.
	 */
	public void replaceNode( Node node )
	{

		String tagName = node.getFullName();
		// node.attributes is read directly, so the new node needs a non-null attribute table here.
		String currentNs = ( String ) node.attributes.get( "xmlns" );

		if ( children == null )
		{
			addChild( node );

			return;

		}

		synchronized ( children )
		{

			Enumeration e = children.elements();

			while ( e.hasMoreElements() )
			{

				Node current = ( Node ) e.nextElement();

				if ( current.getFullName().equals( tagName ) )
				{

					if ( currentNs == null )
					{

						children.removeElement( current );
						addChild( node );

						return;

					}

					// A same-named child with no attributes is skipped when the new node carries a
					// namespace.
					if ( current.attributes != null )
					{

						String ns = ( String )  current.attributes.get( "xmlns" );

						if ( !currentNs.equals( ns ) )
						{
							continue;

						}

						children.removeElement( current );

						addChild( node );

						return;

					}

				}

			}

		}

		addChild( node );

	}

    public Vector getChildren(){

	    if(children == null)
            return null;
        return children;
    }
}
