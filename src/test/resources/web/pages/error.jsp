<%@ page contentType="text/plain; charset=UTF-8" %><%@ taglib uri="/dspjsp" prefix="dsp" %>before<dsp:droplet name="/atg/dynamo/droplet/SendError"/>
