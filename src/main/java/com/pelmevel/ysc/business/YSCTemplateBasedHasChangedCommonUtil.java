package com.pelmevel.ysc.business;

import com.pelmevel.shared.ysc.YSCTemplateBasedHasChanged;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNode;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * Class to provide common utility for YSCTemplateBasedHasChanged interface
 */
public class YSCTemplateBasedHasChangedCommonUtil {
  /**
   * Method to return true/false if the object associated with the interface has
   * changed against a template
   * 
   * @param entity
   *          The entity to check
   * @param elem
   *          The template XML element
   * @param sCheckPointID
   *          The check point ID
   * @return <code>true</code> changed, <code>false</code> otherwise
   */
  public static boolean hasChanged(final YSCTemplateBasedHasChanged entity,
      final YFCElement elem, final String sCheckPointID) {
    // need to go through all available XML keys for the template
    final Set setChangedAttributes =
        entity.getChangedAttributes(sCheckPointID);
    // The key set is copied so that adding to it never changes the template element's own
    // attributes.
    final Set setTemplateAttributes =
        new HashSet(elem.getAttributes().keySet());

    // now go through each of the template based children that exists in the
    // template for addition into the changed set
    for (final String sXMLGroup : entity.getUniqueXMLGroupNames()) {
      final YFCElement elemXMLGroup = elem.getChildElement(sXMLGroup);
      if (elemXMLGroup != null) {
        setTemplateAttributes.addAll(elemXMLGroup.getAttributes().keySet());
      }
    }

    Set setAlpha = null;
    Set setBeta = null;

    // copy the larger set
    if (setChangedAttributes.size() < setTemplateAttributes.size()) {
      setAlpha = new HashSet(setTemplateAttributes);
      setBeta = setChangedAttributes;
    } else {
      setAlpha = new HashSet(setChangedAttributes);
      setBeta = setTemplateAttributes;
    }

    setAlpha.retainAll(setBeta);

    // yes, keys exists for both and intersection yields matches
    if (setAlpha.size() > 0) {
      return true;
    }

    // check related-ones
    final Collection colRelatedNames =
        entity.getRelatedTemplateBasedHasChangedXMLNames();
    if (colRelatedNames.size() > 0) {
      // Only child elements whose tag is a related name are checked. Each related entity is tested
      // against that child template, recursing as deep as the template nests, and the first change
      // found returns true.
      for (final YFCNode nodeChild : elem.getChildNodes()) {
        if (nodeChild.getNodeType() == Node.ELEMENT_NODE) {
          final YFCElement elemChild = (YFCElement) nodeChild;
          if (colRelatedNames.contains(elemChild.getTagName())) {
            final Collection colHasChanged =
                entity.getRelatedTemplateBasedHasChangedForXMLName(elemChild
                    .getTagName());
            for (final Iterator iter = colHasChanged.iterator(); iter
                .hasNext();) {
              final YSCTemplateBasedHasChanged child =
                  (YSCTemplateBasedHasChanged) iter.next();
              if (hasChanged(child, elemChild, sCheckPointID)) {
                return true;
              }
            }
          }
        }
      }
    }

    // if nothing is intersecting.. there is no way the interface state could of
    // changed
    return false;

  }
}
