<%@ taglib uri="/dspjsp" prefix="dsp" %><dsp:droplet name="/test/NotFound"/>
