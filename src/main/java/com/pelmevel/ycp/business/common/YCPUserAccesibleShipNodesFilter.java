/*
 * Works out which ship nodes the current data-access user may see. It returns null (ALL_NODES) for
 * unrestricted access and otherwise a list of ship node records, which may be empty.
 * getDataDesurityNodeList fetches and validates the user. In mode "02" it follows the access mode
 * of the user's data security group; in other modes hub users get every node and other users get
 * the node of their own organization. Each node lookup saves the context's data security extension
 * flag, turns the extension off for the query, and restores the saved flag in a finally block.
 */
package com.pelmevel.ycp.business.common;

import com.pelmevel.shared.dbclasses.YFS_Data_Security_GroupDBHome;
import com.pelmevel.shared.dbclasses.YFS_Data_Security_NodesDBHome;
import com.pelmevel.shared.dbclasses.YFS_OrganizationDBHome;
import com.pelmevel.shared.dbclasses.YFS_Ship_NodeDBHome;
import com.pelmevel.shared.dbi.YFS_Data_Security_Group;
import com.pelmevel.shared.dbi.YFS_Data_Security_Nodes;
import com.pelmevel.shared.dbi.YFS_Organization;
import com.pelmevel.shared.dbi.YFS_Ship_Node;
import com.pelmevel.shared.dbi.YFS_User;
import com.pelmevel.shared.ycp.YCPFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.sm.server.YCPDataSecurityManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.PLTQueryBuilderHelper;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.ysc.core.accesspolicy.YSCDataAccessPolicyUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class YCPUserAccesibleShipNodesFilter {

      private static YFCLogCategory cat = YFCLogCategory.instance(YCPUserAccesibleShipNodesFilter.class);
      
      private static YCPUserAccesibleShipNodesFilter instance = null;

      // null stands for "no restriction": every node is accessible
      public final static List<YFS_Ship_Node> ALL_NODES = null;

      public synchronized static YCPUserAccesibleShipNodesFilter getInstance() {
         if (instance == null ) {
               instance = new YCPUserAccesibleShipNodesFilter();
         }
         return instance;
      }

      private YCPUserAccesibleShipNodesFilter() {
      }

      /**
       * A null node list stays null, so callers can tell unrestricted access from an empty list.
       * An empty node list comes back as an empty list of identifiers.
       */
      public static List<String> getDataSecurityNodeList(YFCDBContext ctx, String sNodeAccessMode) {
            cat.beginTimer("YCPUserAccesibleShipNodesFilter-->getDataSecurityNodeList1");
            List<String> validNodeValues = null;

            // Goes through the singleton because the node lookups are instance methods.
            List<YFS_Ship_Node> dsgNodeList =  getInstance().getDataDesurityNodeList(ctx, sNodeAccessMode);
            if (dsgNodeList != null){
                  validNodeValues = new ArrayList();
                  Iterator<YFS_Ship_Node> iter = dsgNodeList.iterator();
                  while (iter.hasNext()) {
                        YFS_Ship_Node shipnode = (YFS_Ship_Node)iter.next();
                        validNodeValues.add(shipnode.getShip_Node());
                  }
            }
            if (cat.isDebugEnabled()) {
               cat.debug("User accessible nodes are " + validNodeValues);
            }
            cat.endTimer("YCPUserAccesibleShipNodesFilter-->getDataSecurityNodeList1");
            return validNodeValues;
      }

      public static List<String> getDataSecurityNodeList(YFCDBContext ctx) {
            // "02" selects the data security group path in getDataDesurityNodeList.
            return getDataSecurityNodeList(ctx, "02");  //Use Default Mode
      }


      /**
       * The context is cast to YFSContext for the policy lookup and the node queries. A missing
       * user stops here with YFCException "YCP0084". For "02" the hub-user test happens inside
       * getDataSecShipNodeList; for other modes it happens here.
       */
      public List<YFS_Ship_Node> getDataDesurityNodeList(YFCDBContext oEnv,String sNodeAccessMode) {
            YFS_User oUser = YSCDataAccessPolicyUtil.getInstance((YFSContext) oEnv).getDataAccessUser((YFSContext) oEnv);
            validateUser(oEnv, oUser);
            if(YFCObject.equals(sNodeAccessMode, "02")) return getDataSecShipNodeList((YFSContext) oEnv, oUser);
            else if(oUser.isHubUser()) return ALL_NODES;
            else return getDefaultNodeList((YFSContext) oEnv, oUser);
      }


      private YFS_User validateUser(YFCDBContext oEnv, YFS_User oUser) {
            if(oUser == null) {
                  throw new YFCException("YCP0084");
            }

            return oUser;
      }

      /**
       * The checks run in order. A hub user gets all nodes, and a blank group id or a group that
       * cannot be found falls back to getDefaultNodeList. After that the group's access mode
       * decides: "01" gives all nodes, "02" the nodes owned by the user's enterprises, "03" the
       * nodes listed for the group, and "04" whatever the group's creator may see. Any other mode
       * returns the empty list built below, which grants no nodes.
       */
      public List<YFS_Ship_Node> getDataSecShipNodeList(YFSContext oEnv, YFS_User oUser) {
            if(oUser.isHubUser()) return ALL_NODES;

            String sDsgId = oUser.getData_Security_Group_Id();

            if(YFCCommon.isVoid(sDsgId)) {
                  return getDefaultNodeList(oEnv, oUser);
            }

            YFS_Data_Security_Group oGroup = YCPDataSecurityManager.getInstance().getDataSecurityGroup(oEnv,oUser);
            if (oGroup == null) {
                  cat.debug("Data Security setup is inconsistent with User record..."); 
                  return getDefaultNodeList(oEnv, oUser);
            }

            String oKey = oGroup.getData_Security_Group_Key();
            String shipNodeAccesMode = oGroup.getShip_Node_Access_Mode();

            if ("01".equals(shipNodeAccesMode)) {
                  return ALL_NODES;
            }

            if ("02".equals(shipNodeAccesMode)) {
                  return getOwnedNodeList(oEnv, oUser);
            }

            List<YFS_Ship_Node> shipNodeList=new ArrayList();

            if ("03".equals(shipNodeAccesMode)) {
                  PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
                  pltQryBuilder.appendString("DATA_SECURITY_GROUP_KEY", "=", oKey);
                  // Integer.MAX_VALUE as the row limit lets every node assigned to the group be
                  // read.
                  List<YFS_Data_Security_Nodes> dataSecurityNodeList=YFS_Data_Security_NodesDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
                  for (Iterator<YFS_Data_Security_Nodes> iter = dataSecurityNodeList.iterator(); iter.hasNext();){
                        YFS_Data_Security_Nodes oNode=(YFS_Data_Security_Nodes) iter.next();
                        String oShipNodeKey=oNode.getShipnode_Key();
                        // Each assigned node is read by its key in its own query, and a key with
                        // no ship node row is skipped.
                        PLTQueryBuilder shipNdQryBuilder=PLTQueryBuilderHelper.createPLTQueryBuilder();
                        shipNdQryBuilder.appendString("SHIPNODE_KEY", "=", oShipNodeKey);
                        // The lookup runs with the extension off. The saved flag lets the finally
                        // block restore the caller's setting even if the select throws.
                        boolean currentDataAccessFilter = oEnv.isDataSecurityExtensionDisabled();
                        try {
                        	oEnv.setDataSecurityExtensionDisabled(true);
                        	YFS_Ship_Node shipNode=YFS_Ship_NodeDBHome.getInstance().selectWithWhere(oEnv, shipNdQryBuilder);
                        	if(shipNode!=null) shipNodeList.add(shipNode);
                        }finally {
                            oEnv.setDataSecurityExtensionDisabled(currentDataAccessFilter);
                        }

                  }
            }

            // The group's creator is resolved to a user and must exist, or YCP0084 is thrown. If
            // the creator is the user, the creator's owned nodes are used, since recursing would
            // read the same group again. Otherwise the creator's own data security setup is
            // applied, which may recurse further.
            if ("04".equals(shipNodeAccesMode)) {
                  String sGranter = oGroup.getCreateuserid();
                  YFS_User oGranter = YCPFactory.getInstance().getUser(oEnv, sGranter, "");
                  validateUser(oEnv,oGranter);
                  if (YFCObject.equals(sGranter, oUser.getLoginid())) {
                        return getOwnedNodeList(oEnv, oGranter);
                  } else {
                        return getDataSecShipNodeList(oEnv, oGranter);
                  }
            }

            return shipNodeList;
      }

      /**
       * Looks up the group by the user's group id, matching the user's organization key against
       * the ORGANIZATION_CODE column.
       */
      public YFS_Data_Security_Group getDataSecurityGroup(YFSContext oEnv, YFS_User oUser) {
          String dsId = oUser.getData_Security_Group_Id();
          String orgKey=oUser.getOrganization_Key();
          YFS_Data_Security_Group oGroup = getDataSecurityGroup(oEnv, dsId,orgKey);
          return oGroup;             
      }
      
      private YFS_Data_Security_Group getDataSecurityGroup(YFSContext oEnv, String dsId, String orgKey) {
          PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
          pltQryBuilder.appendString("DATA_SECURITY_GROUP_ID", "=", dsId);
          pltQryBuilder.appendAND().appendString("ORGANIZATION_CODE", "=", orgKey);
          YFS_Data_Security_Group oGroup = YFS_Data_Security_GroupDBHome.getInstance().selectWithWhere(oEnv, pltQryBuilder);
          return oGroup;             
  }

      

      /**
       * Returns null (all nodes) unless the user's organization exists and is a node. In that case
       * the list holds the ship node whose id is the organization code, or stays empty if there is
       * none.
       */
      public List<YFS_Ship_Node> getDefaultNodeList(YFSContext oEnv,YFS_User oUser) {
            List<YFS_Ship_Node> shipNode = ALL_NODES; 
            YFS_Organization oUserOrg = oUser.getOrganization();
            if(oUserOrg != null && oUserOrg.isNode()) {
                  shipNode = new ArrayList<YFS_Ship_Node>();
                  boolean currentDataAccessFilter = oEnv.isDataSecurityExtensionDisabled();
                  try {
                      oEnv.setDataSecurityExtensionDisabled(true);
                      YFS_Ship_Node oShipNode =  YCPFactory.getInstance().getShipNode(oEnv,oUserOrg.getOrganization_Code());
                      if(oShipNode != null) shipNode.add(oShipNode);
                  } finally {
                      oEnv.setDataSecurityExtensionDisabled(currentDataAccessFilter);
                  }
            } 
            return shipNode;
      }

      /**
       * A user who is not a node user gets every node whose OWNER_KEY matches an enterprise in the
       * organization tree under the user's organization; if there are no enterprises, the list is
       * empty. A node user gets the node of a node organization, and an empty list otherwise. The
       * result is never null.
       */
      public List<YFS_Ship_Node> getOwnedNodeList(YFSContext oEnv,YFS_User oUser) {
            List<YFS_Ship_Node> shipNode = new ArrayList<YFS_Ship_Node>(); 
            YFS_Organization oUserOrg = oUser.getOrganization();
            if (!oUser.isNodeUser()) {
                  List<String> orgHierachList=getEnterprisesInHierarchy(oEnv, oUserOrg);
                  if (orgHierachList.size()>0){
                        PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
                        pltQryBuilder.appendStringForIN("OWNER_KEY", (String[])orgHierachList.toArray(new String[orgHierachList.size()]));
                        boolean currentDataAccessFilter = oEnv.isDataSecurityExtensionDisabled();
                        try {
                              oEnv.setDataSecurityExtensionDisabled(true);
                              List<YFS_Ship_Node> shipNodes = YFS_Ship_NodeDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
                              if(shipNodes != null) shipNode=shipNodes;
                        } finally {
                            oEnv.setDataSecurityExtensionDisabled(currentDataAccessFilter);
                        }
                  }       
            } else if(oUserOrg != null && oUserOrg.isNode()) {
                  boolean currentDataAccessFilter = oEnv.isDataSecurityExtensionDisabled();
                  try {
                      oEnv.setDataSecurityExtensionDisabled(true);
                      YFS_Ship_Node oShipNode = YCPFactory.getInstance().getShipNode(oEnv, oUserOrg.getOrganization_Code());
                      if(oShipNode != null) shipNode.add(oShipNode);
                  } finally {
                      oEnv.setDataSecurityExtensionDisabled(currentDataAccessFilter);
                  }  

            } 
            return shipNode;
      }

      /**
       * Walks the tree depth-first. The organization's own code comes first if it is an
       * enterprise. Then each child, found by PARENT_ORGANIZATION_CODE equal to this
       * organization's key, adds its own enterprise codes. Example: enterprise A has child B,
       * which is not an enterprise, and a second child C, which is an enterprise; B has an
       * enterprise child D. This yields A, D, C, if B is listed before C. A non-enterprise
       * organization is left out, but its descendants are still searched.
       */
      private List<String> getEnterprisesInHierarchy(YFSContext oEnv,YFS_Organization oOrg) {
            PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
            pltQryBuilder.appendString("PARENT_ORGANIZATION_CODE", "=", oOrg.getOrganization_Key());
            List<String> oList = new ArrayList<String>();
        List<YFS_Organization> aList = YFS_OrganizationDBHome.getInstance().listWithWhere(oEnv, pltQryBuilder, Integer.MAX_VALUE);
            List<String> nList = null;
            if (oOrg.isEnterprise()) {
                  oList.add(oOrg.getOrganization_Code());
            }
        for(int i = 0; i < aList.size(); ++i) {
            YFS_Organization aOrg = (YFS_Organization)aList.get(i);
            nList = getEnterprisesInHierarchy(oEnv, aOrg);
            if(nList != null && nList.size() != 0) {
               oList.addAll(nList);
            }
        }

        return oList;
     }

}
