// Stand-in for the CORBA import of the bundled gnuplot build: a gnuplot 5.4 plugin whose one
// function, corba_call(ior, signature, a1, ..., an), calls the operation the signature names
// (e.g. "double line(int,int,double)") on the object of the IOR through omniORB's DII.
#include <omniORB4/CORBA.h>
#include <cmath>
#include <cstdint>
#include <cstdio>
#include <string>

// gnuplot 5.4's plugin value
enum DATA_TYPES { INTGR = 1, CMPLX, STRING, DATABLOCK, ARRAY, VOXELGRID, NOTDEFINED, INVALID_VALUE };

struct value {
	enum DATA_TYPES type;
	union {
		int64_t int_val;
		struct { double real, imag; } cmplx_val;
		char *string_val;
	} v;
};

static CORBA::ORB_var orb;

// Called at each import of corba.so; the ORB is made once.
extern "C" void *gnuplot_init(void *)
{
	if (CORBA::is_nil(orb)) {
		int argc = 0;
		orb = CORBA::ORB_init(argc, 0);
	}
	return 0;
}

static double real(const value &arg)
{
	return arg.type == INTGR ? (double) arg.v.int_val : arg.v.cmplx_val.real;
}

// arg[0] is the IOR, arg[1] the signature, the rest the operation's arguments: an int type goes
// out as a CORBA long, any other as a double. A failed call prints the CORBA exception and gives NaN.
extern "C" value corba_call(int nargs, value *arg, void *)
{
	value result;
	result.type = CMPLX;
	result.v.cmplx_val.real = NAN;
	result.v.cmplx_val.imag = 0;

	std::string sig = arg[1].v.string_val;
	size_t space = sig.find(' '), paren = sig.find('(');
	size_t type = paren + 1;
	bool int_result = sig.compare(0, space, "int") == 0;

	try {
		CORBA::Object_var obj = orb->string_to_object(arg[0].v.string_val);
		CORBA::Request_var req = obj->_request(sig.substr(space + 1, paren - space - 1).c_str());

		for (int i = 2; i < nargs; i++) {
			if (sig.compare(type, 3, "int") == 0)
				req->add_in_arg() <<= (CORBA::Long) real(arg[i]);
			else
				req->add_in_arg() <<= (CORBA::Double) real(arg[i]);
			type = sig.find(',', type) + 1;
		}
		req->set_return_type(int_result ? CORBA::_tc_long : CORBA::_tc_double);
		req->invoke();

		if (req->env()->exception()) {
			fprintf(stderr, "corba: %s\n", req->env()->exception()->_name());
			return result;
		}
		if (int_result) {
			CORBA::Long l;
			req->return_value() >>= l;
			result.type = INTGR;
			result.v.int_val = l;
		}
		else
			req->return_value() >>= result.v.cmplx_val.real;
	}
	catch (CORBA::Exception &ex) {
		fprintf(stderr, "corba: %s\n", ex._name());
	}
	return result;
}
