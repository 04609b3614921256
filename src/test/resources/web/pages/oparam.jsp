<%@ page contentType="text/plain; charset=UTF-8" %><%@ taglib uri="/dspjsp" prefix="dsp" %>[<dsp:droplet name="/atg/dynamo/droplet/URLArgument"><dsp:oparam name="empty"/></dsp:droplet>]
