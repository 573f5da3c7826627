/*
 * Tag technology with a fixed item index: NFC is 0 and QR_CODE is 1. byIndex and itemIndex convert
 * in both directions, and any other index throws CaseException.
 */
package br.com.prineno.mobcheck;

public enum TechnologyStatus {

	NFC,
	QR_CODE,
	;
	
	public static TechnologyStatus byIndex(final int itemIndex) {
		
		switch(itemIndex) {
		
		case 0: 
			return NFC;

		case 1:
			return QR_CODE;
			
		default: {
			throw CaseException.unimplemented(String.valueOf(itemIndex));
		}
		}
		
	}
	
	public int itemIndex() {
		
		switch(this) {
		
		case NFC: 
			return 0;
			
		case QR_CODE: 
			return 1;
			
		default: {
			throw CaseException.unimplemented(this.name());
		}
		}		

	}
	
}
