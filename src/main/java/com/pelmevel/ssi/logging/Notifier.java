/*
 * Reports SSI indexing, delete and search failures, and index or search actions being disabled, by
 * recording them through a separate system-call context. Every failure path ends in handleFailure.
 * It opens a new YCPContext under the caller's user and program ids, raises the
 * SSI_INDEX_NOTIFICATION ON_FAILURE event when one is required, records an IndexException error
 * and commits. notifyMarkingNotInSync uses the same pattern but records a Warning_Message instead.
 * One shared instance is created lazily.
 */
package com.pelmevel.ssi.logging;

import com.sterlingcommerce.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.interop.services.reprocess.ExceptionHelper;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ssi.provider.wrapper.Action;
import com.pelmevel.ycp.core.YCPContext;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDataBuf;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSEventManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

public class Notifier {

  private static final SSILogCategory logger = SSILogCategory.instance(Notifier.class);
  /**
   * volatile so the double-checked locking in getInstance publishes a fully built instance to
   * other threads.
   */
  private static volatile Notifier _instance;

  public static Notifier getInstance() {
    // The outer check skips locking once the instance exists; the inner check, made under the
    // lock, stops two threads that both saw null from each creating an instance.
    if (_instance == null) {
      synchronized (Notifier.class) {
        if (_instance == null) {
          _instance = new Notifier();
        }
      }
    }

    return (_instance);
  }

  private Notifier() {
    // Empty
  }

  public void indexingFailed(YFSContext ctx, YFCException ex) {
    logger.error(ex);
    final String index = ex.getAttribute("IndexName");
    handleFailure(ctx, index, ex);
  }

  public void deleteFailed(YFSContext ctx, YFCException ex) {
    logger.error(ex);
    final String index = ex.getAttribute("IndexName");
    handleFailure(ctx, index, ex);
  }

  public void searchFailed(YFSContext ctx, YFCException ex) {
    logger.error(ex);
    final String index = ex.getAttribute("IndexName");
    handleFailure(ctx, index, ex);
  }

  public void notify(YFSContext ctx, Exception ex) {
    logger.error(ex);
    // Wraps a generic exception so it can carry attributes; no index is known here, so an empty
    // index name is passed on.
    final YFCException yfcex = new YFCException(ex);

    handleFailure(ctx, "", yfcex);
  }

  public void notifyNotWorking(YFSContext ctx, Action action, String index, String criticalReason) {
    logger.warn("Action '", action, "' for index '", index, "' is being disabled for the following reason: ", criticalReason);
    // Only INDEX and SEARCH are dispatched; for any other action only the warning above is logged.
    switch (action) {
      case INDEX:
        notifyIndexNotWorking(ctx, index, criticalReason);
        break;

      case SEARCH:
        notifySearchNotWorking(ctx, index, criticalReason);
        break;
    }
  }

  private void notifyIndexNotWorking(YFSContext ctx, String index, String criticalReason) {
    // The exception is built, not thrown, so that its IndexName, IndexWorking and Reason
    // attributes can be copied into the event document when the template names them.
    final YFCException ex = new YFCException("SSI921_1111");
    ex.setAttribute("IndexName", index);
    ex.setAttribute("IndexWorking", "N");
    ex.setAttribute("Reason", criticalReason);

    handleFailure(ctx, index, ex);
  }

  private void notifySearchNotWorking(YFSContext ctx, String index, String criticalReason) {
    final YFCException ex = new YFCException("SSI921_2222");
    ex.setAttribute("IndexName", index);
    ex.setAttribute("SearchWorking", "N");
    ex.setAttribute("Reason", criticalReason);

    handleFailure(ctx, index, ex);
  }

  public void notifyMarkingNotInSync(YFSContext ctx, String index, String tenant, String warningCode) {
    YFSContext newctx = null;
    try {
      // The warning is committed through this new context's own commit, not through the caller's
      // ctx; any failure is printed and swallowed, so the caller never sees it.
      newctx = new YCPContext(ctx.getUserId(), ctx.getProgId());
      newctx.setSystemCall(true);
      if (ColonyUtil.isEnabled()) {
        newctx.getPoolResolver().addAllFacts(ctx.getPoolResolver());
      }
      final ExceptionHelper eHelper = new ExceptionHelper();
      final YFCException ex = new YFCException(warningCode);
      ex.setAttribute("EnterpriseCode", tenant);
      ex.setAttribute("IndexName", index);
      // Passing true strips the Stack child of the Error element from the recorded warning XML.
      eHelper.handleError(newctx, "", "Warning_Message", false, getYFCDocument(ex, true));
      newctx.commit();
    } catch (Exception e) {
      // log error and return
      e.printStackTrace();
    } finally {
      if (newctx != null) {
        newctx.close();
      }
    }
  }

  private void handleFailure(YFSContext ctx, String index, YFCException ex) {
    YFSContext newctx = null;
    YFCDocument outDoc = null;
    try {

      // start a new transaction & notify about failure for indexing
      newctx = new YCPContext(ctx.getUserId(), ctx.getProgId());
      newctx.setSystemCall(true);
      if (ColonyUtil.isEnabled()) {
        newctx.getPoolResolver().addAllFacts(ctx.getPoolResolver());
      }

      final YFSEventManager oEventManager = new YFSEventManager();
      final String tranId = "SSI_INDEX_NOTIFICATION";
      final String eventId = "ON_FAILURE";

      // The event is raised only when the event manager reports it as required for this
      // transaction and event; the IndexException error below is recorded either way.
      if (oEventManager.isRaiseEventReqd(newctx, tranId, eventId)) {
        if (logger.isDebugEnabled()) {
          logger.debug("Raising event " + tranId + "." + eventId);
        }
        final YFCDataBuf oBuf = new YFCDataBuf();
        oBuf.append("EnterpriseCode", ex.getAttribute("EnterpriseCode"));

        outDoc = getEventDocument(newctx, index, ex, tranId, eventId, oBuf);

        oEventManager.raiseEvent(newctx, oBuf, outDoc, tranId, eventId, "");
      }

      if (logger.isDebugEnabled()) {
        logger.debug("Logging an IndexException");
      }

      final ExceptionHelper eHelper = new ExceptionHelper();
      eHelper.handleError(newctx, "", "IndexException", false, getYFCDocument(ex, false));
      newctx.commit();
    } catch (Exception e) {
      // log error and return
      e.printStackTrace();
    } finally {
      // Closes the new context on both success and failure; if the YCPContext constructor itself
      // throws, newctx stays null and nothing is closed.
      if (newctx != null) {
        newctx.close();
      }
    }
  }

  /**
   * Builds the event document from the configured event template. The root element takes the
   * template root's name and holds each template root attribute for which the exception has a
   * non-void value. Example: a template root naming IndexName and Reason, given an exception from
   * notifyIndexNotWorking, yields both attributes filled in, while attributes the exception lacks
   * are left out.
   */
  private YFCDocument getEventDocument(YFSContext ctx, String index, YFCException ex, String tranId, String eventId, YFCDataBuf buf) {
    YFCElement oRootElem;
    YFCElement sInElem;
    YFCDocument sInTemplateXML = null;
    sInTemplateXML = YCPTemplateManager.getInstance().getEventTemplate(ctx, tranId, eventId, buf);
    if (sInTemplateXML == null) {
      // With no template there is no shape for the event, so this throws. handleFailure's catch
      // prints it, and since the throw leaves the try, the IndexException error is not recorded.
      YFCException e = new YFCException("YFS10429");
      e.setAttribute("TransactionId", tranId);
      e.setAttribute("EventId", eventId);
      throw e;
    }

    sInElem = sInTemplateXML.getDocumentElement();
    oRootElem = sInElem;

    final YFCDocument outDoc = YFCDocument.createDocument(oRootElem.getNodeName());

    final Map<String, String> attrMap = oRootElem.getAttributes();

    for (String attr : attrMap.keySet()) {
      final String value = ex.getAttribute(attr);

      if (!YFCCommon.isVoid(value)) {
        outDoc.getDocumentElement().setAttribute(attr, value);
      }
    }

    // adding stack trace if tag is there
    final YFCElement stackTraceElement = oRootElem.getChildElement("StackTrace");
    // The full stack trace is added as text only when the template root has a StackTrace child.
    if (!YFCCommon.isVoid(stackTraceElement)) {
      final StringWriter sw = new StringWriter();

      final YFCElement el = outDoc.getDocumentElement().createChild("StackTrace");
      final PrintWriter pw = new PrintWriter(sw);
      ex.printStackTrace(pw);
      pw.close();
      el.setNodeValue(sw.toString());
    }

    return outDoc;
  }

  private YFCDocument getYFCDocument(YFCException e, boolean removeStackTrace) {
    final YFCDocument doc = e.getXML();
    if (removeStackTrace && !YFCCommon.isVoid(doc) && !YFCCommon.isVoid(doc.getDocumentElement())) {
      final YFCElement oErrorElem = doc.getDocumentElement().getChildElement("Error");

      if (!YFCCommon.isVoid(oErrorElem)) {
        final YFCElement stackElem = oErrorElem.getChildElement("Stack");
        if (!YFCCommon.isVoid(stackElem)) {
          oErrorElem.removeChild(stackElem);
        }
      }
    }

    return doc;
  }
}
