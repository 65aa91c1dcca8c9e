/*
 * Offers a test form that queues a zaplet email, active only when the system property
 * ms.enable.testServants is set to any value. producePageData supplies the priority codes the form
 * shows, validateFormData builds and queues the email from request and session values, and
 * getTemplateName swaps in the no-access page when the property is missing.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.mail.ZapletEMail;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * servant for sending emails to users
 * this servant is being used for testing purpose only
 * 
 */
public class Testzapletemail extends BaseFormProcessor {
    private static final String CLASS_ID = "Testzapletemail";

    public Testzapletemail() {
        setUseWrapper(false);
    }

    /**
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#producePageData()
     */
    HashMap producePageData() {
        HashMap hm = new HashMap();
        // Lower numbers mean higher priority: 1 is high, 2 normal, 3 low.
        hm.put("lowPriorityValue",new Integer(3));
        hm.put("normalPriorityValue",new Integer(2));
        hm.put("highPriorityValue",new Integer(1));

        return hm;
    }
    /**
     * @see com.fendatix.systemi.client.servlet.servant.FormProcessor#validateFormData()
     */
    HashMap validateFormData() {

        boolean includeTestServants = System.getProperty("ms.enable.testServants") != null;
        if (!includeTestServants) {
            return null;
        } else {

            // Priority defaults to 2, the normal value offered by the form.
            int priority = getIntParameterValue("priority",2,0);
            String to = getStringParameterValue("to");
            String subject = getStringParameterValue("subject");
            String url = getStringParameterValue("url");
            String logoutUrl = getStringParameterValue("logoutUrl");
            String helpUrl = getStringParameterValue("helpUrl");
            // enterpriseid must be stored as an Integer in the session, while userid is read
            // through toString and parsed, so either an Integer or a numeric string works there.
            int enterpriseId = ((Integer)getSession().getAttribute("enterpriseid")).intValue();
            int userId = new Integer(getSession().getAttribute("userid").toString()).intValue();

            String emailTemplate = "GENERAL_ZAPLET_EMAIL";


            ZapletEMail zEmail =  new ZapletEMail(priority,enterpriseId,subject,to,userId,url,logoutUrl,helpUrl,emailTemplate);
            // Add the email record to the queue
            try {
                zEmail.addZapletEMailToQueue(getDefaultConnection(CLASS_ID,false));
            }
            catch(SQLException se) {
                // A queuing failure is only logged; the method returns null in both branches.
                Logger.error(CLASS_ID, "Unable to Queue the email", se);
            }
            return null;
        }
    }


    String getTemplateName() {
        boolean includeTestServants = System.getProperty("ms.enable.testServants") != null;
        return includeTestServants?"Testzapletemail.vm":"noAccess.vm";
    }

    String getSubmitPage() {
        return null;
    }

    String getCancelPage() {
        return null;
    }
}
